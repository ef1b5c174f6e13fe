// Stand-in for com.google.android.gms.location.LocationSettingsRequest
// (play-services-location needs the Play services app).
package com.google.android.gms.location

/**
 * A Builder collects location requests into a request that keeps a copy of them.
 */
class LocationSettingsRequest private constructor(val locationRequests: List<LocationRequest>) {

    class Builder {
        private val requests = ArrayList<LocationRequest>()

        fun addLocationRequest(request: LocationRequest): Builder {
            requests.add(request)
            return this
        }

        fun build(): LocationSettingsRequest = LocationSettingsRequest(ArrayList(requests))
    }
}
