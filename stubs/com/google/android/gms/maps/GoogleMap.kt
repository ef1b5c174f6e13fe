// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK, not available here): draws nothing,
// only keeps the markers added and the last camera move so they can be read back.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap {
    private val keptMarkers = ArrayList<MarkerOptions>()
    private var lastCamera: CameraUpdate? = null

    /** On the JVM this is isMyLocationEnabled() / setMyLocationEnabled(boolean), as in the real class. */
    var isMyLocationEnabled: Boolean = false

    val markers: List<MarkerOptions> get() = keptMarkers
    val camera: CameraUpdate? get() = lastCamera

    // Kotlin callers cannot use a Kotlin property's setter by its Java name, so the call form
    // setMyLocationEnabled(true) needs its own function; its JVM name differs so it does not clash
    // with the property's setter.
    @JvmName("setMyLocationEnabledCall")
    fun setMyLocationEnabled(enabled: Boolean) {
        isMyLocationEnabled = enabled
    }

    fun addMarker(options: MarkerOptions) {
        keptMarkers.add(options)
    }

    fun moveCamera(update: CameraUpdate) {
        lastCamera = update
    }
}
