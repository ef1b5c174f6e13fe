// Stand-in for com.google.android.gms.location.FusedLocationProviderClient
// (play-services-location needs the Play services app):
// hands on to Android's LocationManager (GPS, then network).
package com.google.android.gms.location

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FusedLocationProviderClient(private val activity: Activity) {

    private val locationManager: LocationManager
        get() = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** The last known GPS fix, else the last network fix, else null. */
    val lastLocation: Task<Location?>
        get() = Tasks.forResult(
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        )

    /** GPS updates every request.interval ms; stops by itself after request.numUpdates fixes. */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?) {
        val manager = locationManager
        val listener = object : LocationListener {
            var count = 0

            override fun onLocationChanged(location: Location) {
                count++
                if (count >= request.numUpdates) {
                    manager.removeUpdates(this)
                }
                callback.onLocationResult(LocationResult(location))
            }
        }
        manager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER, request.interval, 0f, listener, looper ?: Looper.getMainLooper()
        )
    }
}
