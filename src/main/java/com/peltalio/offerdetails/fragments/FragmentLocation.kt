/*
 * Shows one venue on an embedded map with a marker titled by its name and address. newInstance
 * packs the coordinates, place id, name and address into the arguments, and onCreateView copies
 * them into fields and asks the child map fragment for its map. When the map is ready, onMapReady
 * stores it and either plots the given coordinates or fetches them from the Places API and plots
 * the result from the success callback. showMap reads googleMap, so it must run after onMapReady
 * has set it.
 */
package com.peltalio.offerdetails.fragments

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.peltalio.BaseFragment
import com.peltalio.R

class FragmentLocation : BaseFragment(), OnMapReadyCallback {
    lateinit var mapFragment: SupportMapFragment
    lateinit var googleMap: GoogleMap
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var placeId: String = ""
    var eventname: String = ""
    var address: String = ""

    override fun onMapReady(googleMap: GoogleMap?) {
        this.googleMap = googleMap!!

        // Both values must be non-zero to be used: for example 13.08 with 0.0 still falls to the
        // place lookup.
        if (latitude != 0.0 && longitude != 0.0) {
            showMap(LatLng(latitude, longitude))
        } else {
            // No coordinates given: resolve them from the place id
            getLocationFromPlaceId(activity, placeId)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_location, container, false)
        // getDouble returns 0.0 for a missing key, which onMapReady treats as no coordinate; a
        // missing string key becomes the text "null" through toString().
        latitude = arguments!!.getDouble("latitude")
        longitude = arguments!!.getDouble("longitude")
        placeId = arguments!!.getString("placeId").toString()
        eventname = arguments!!.getString("eventname").toString()
        address = arguments!!.getString("address").toString()

        // The map fragment comes from the inflated layout, so the lookup has to follow inflation;
        // getMapAsync later calls onMapReady on this fragment.
        mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        return view
    }

    private fun showMap(latlang:LatLng){
        // The my-location layer needs the location permission, or the map throws SecurityException.
        if (activity?.let { ContextCompat.checkSelfPermission(it, Manifest.permission.ACCESS_FINE_LOCATION) } == PackageManager.PERMISSION_GRANTED)
            googleMap.isMyLocationEnabled = true
        googleMap.addMarker(
            MarkerOptions()
                .title(eventname)
                .snippet(address)
                .position(latlang)
        )

        // Jumps to the point at zoom level 12 without animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlang, 12f))
    }
    fun getLocationFromPlaceId(context: Activity, strPlaceId: String) {
        var latLng: LatLng? = null
        val placeFields = listOf<Place.Field>(
            Place.Field.ID,
            Place.Field.NAME,
            Place.Field.LAT_LNG
        )
        // The request names the fields the response carries; the success handler reads only the
        // coordinates.
        val request = FetchPlaceRequest.builder(strPlaceId, placeFields).build()
        // Places keeps its setup for the whole process, so only the first call initializes it and
        // later calls reuse it.
        if (!Places.isInitialized()) {
            Places.initialize(context, context.getString(R.string.map_key))
        }
        val placesClient: PlacesClient = Places.createClient(context)
        // fetchPlace is asynchronous, so the marker is added in the success listener; on failure
        // the error is only printed, and the map gets no marker or camera move.
        placesClient.fetchPlace(request).addOnSuccessListener { response: FetchPlaceResponse ->
            val place: Place = response.place
            latLng = place.latLng
            showMap(latLng!!)
        }.addOnFailureListener { exception: Exception ->
            exception.printStackTrace()
        }
    }

    companion object {

        /**
         * Keeping the inputs in the arguments bundle lets onCreateView read them back, including
         * after the system recreates the fragment.
         */
        fun newInstance(latitude: Double, longitude: Double, placeId: String, eventname: String, address: String) =
            FragmentLocation().apply {
                arguments = Bundle().apply {
                    putDouble("latitude", latitude)
                    putDouble("longitude", longitude)
                    putString("placeId", placeId)
                    putString("eventname", eventname)
                    putString("address", address)
                }
            }
    }
}
