package com.peltalio

import android.content.pm.PackageInfo
import android.content.pm.Signature
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager

/**
 * The host's part of an installed app: a device's package manager knows the app's signing
 * certificate (MyApplication logs its hash), Robolectric's has none, so this one adds one.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
class SignedPackageManager : ShadowApplicationPackageManager() {

    @Implementation
    public override fun getPackageInfo(packageName: String, flags: Int): PackageInfo {
        val info = super.getPackageInfo(packageName, flags)!!
        if (info.signatures == null) info.signatures = arrayOf(Signature("30820122300d06092a864886f70d01010105000382010f00"))
        return info
    }
}
