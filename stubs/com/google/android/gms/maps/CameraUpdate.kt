// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps SDK, not available here): the camera
// target and zoom level.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng

class CameraUpdate(val target: LatLng, val zoom: Float)
