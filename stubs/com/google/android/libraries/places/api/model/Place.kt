// Stand-in for com.google.android.libraries.places.api.model.Place (Google Places SDK, not served
// here): a place with the fields that were asked for, the others null.
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLng

class Place(val id: String?, val name: String?, val latLng: LatLng?) {
    enum class Field { ID, NAME, LAT_LNG }
}
