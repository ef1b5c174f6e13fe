// Stand-in for com.google.android.gms.location.LocationCallback
// (play-services-location needs the Play services app).
package com.google.android.gms.location

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult) {}
}
