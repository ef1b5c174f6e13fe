// Stand-in for com.google.android.gms.location.LocationRequest
// (play-services-location needs the Play services app).
// The defaults are the real class's.
package com.google.android.gms.location

class LocationRequest {
    var priority: Int = PRIORITY_BALANCED_POWER_ACCURACY
    var interval: Long = 3600000L
    var fastestInterval: Long = 600000L
    var numUpdates: Int = Int.MAX_VALUE

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102

        @JvmStatic
        fun create(): LocationRequest = LocationRequest()
    }
}
