// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps SDK, not available here): a
// builder whose values can be read back.
package com.google.android.gms.maps.model

class MarkerOptions {
    var title: String? = null
        private set
    var snippet: String? = null
        private set
    var position: LatLng? = null
        private set

    fun title(title: String?): MarkerOptions {
        this.title = title
        return this
    }

    fun snippet(snippet: String?): MarkerOptions {
        this.snippet = snippet
        return this
    }

    fun position(position: LatLng): MarkerOptions {
        this.position = position
        return this
    }
}
