/*
 * Application class that, from onCreate, logs a Base64 SHA digest of each signing certificate of
 * the app's own package.
 */
package com.peltalio

import android.content.pm.PackageManager
import android.util.Base64
import android.util.Log
import androidx.multidex.MultiDexApplication
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class MyApplication : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        printHashKey()
    }

    fun printHashKey() {
        try {
            val context = applicationContext
            val packageName = context.packageName
            // GET_SIGNATURES fills packageInfo.signatures; a failed lookup lands in the empty
            // catch, so nothing is logged.
            val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            for (signature in packageInfo.signatures) {
                // A fresh digest per signature, so each hash covers one certificate only.
                val messageDigest = MessageDigest.getInstance("SHA")
                messageDigest.update(signature.toByteArray())
                Log.e("KeyHash:", Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT))
            }
        } catch (ignored: PackageManager.NameNotFoundException) {
        } catch (ignored: NoSuchAlgorithmException) {
        }
    }
}
