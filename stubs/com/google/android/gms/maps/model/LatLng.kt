// Stand-in for com.google.android.gms.maps.model.LatLng (Google Maps SDK, not available here).
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)
