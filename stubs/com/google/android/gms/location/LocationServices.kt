// Stand-in for com.google.android.gms.location.LocationServices
// (play-services-location needs the Play services app): hands out clients that use Android's
// LocationManager.
package com.google.android.gms.location

import android.app.Activity

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(activity: Activity): FusedLocationProviderClient = FusedLocationProviderClient(activity)

    @JvmStatic
    fun getSettingsClient(activity: Activity): SettingsClient = SettingsClient(activity)
}
