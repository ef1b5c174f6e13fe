// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps SDK, not available here).
package com.google.android.gms.maps

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap?)
}
