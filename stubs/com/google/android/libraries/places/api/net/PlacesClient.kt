// Stand-in for com.google.android.libraries.places.api.net.PlacesClient (Google Places SDK, not
// served here), and its one implementation: place ids resolve from the "places" list of the
// backend stand-in's data file (/standin/backend/data.json on the class path); unknown ids fail.
package com.google.android.libraries.places.api.net

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.Place
import org.json.JSONObject
import standin.backend.Catalog
import standin.backend.objects

interface PlacesClient {
    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse>
}

internal class StandInPlacesClient : PlacesClient {

    /**
     * Unlike the real client, which asks Google's servers and completes its task later, this one
     * returns an already completed task built from the local data file.
     */
    override fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> {
        val found = try {
            places().firstOrNull { it.optString("id") == request.placeId }
        } catch (e: Exception) {
            return Tasks.forException(ApiException(Status(CommonStatusCodes.INTERNAL_ERROR, "Place data unreadable: ${e.message}")))
        } ?: return Tasks.forException(ApiException(Status(CommonStatusCodes.ERROR, "NOT_FOUND: no place with id '${request.placeId}'")))

        val fields = request.placeFields
        val place = Place(
            if (Place.Field.ID in fields) found.getString("id") else null,
            if (Place.Field.NAME in fields) found.optString("name") else null,
            if (Place.Field.LAT_LNG in fields) LatLng(found.getDouble("latitude"), found.getDouble("longitude")) else null
        )
        return Tasks.forResult(FetchPlaceResponse(place))
    }

    private fun places(): List<JSONObject> = Catalog.load().json.getJSONArray("places").objects()
}
