// Stand-in for com.google.android.gms.location.LocationSettingsStatusCodes
// (play-services-location needs the Play services app).
package com.google.android.gms.location

object LocationSettingsStatusCodes {
    const val RESOLUTION_REQUIRED = 6
}
