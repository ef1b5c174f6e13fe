/*
 * Shows one event location as a marker on a map hosted in a child SupportMapFragment. The marker's
 * title and snippet come from the fragment arguments. newInstance packs coordinates, place id,
 * name and address into a Bundle, and onCreateView copies them into fields and requests the map
 * asynchronously. onMapReady then either draws the marker at once or first fetches coordinates for
 * the place id through the Places SDK and draws when that fetch succeeds. showMap reads the
 * lateinit googleMap, so it may only run after onMapReady has stored the map.
 */
package com.peltalio.storedetail.fragment

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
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
import com.peltalio.BaseFragment
import com.peltalio.R

import java.util.Arrays

class StoreFragmentLocation : BaseFragment(), OnMapReadyCallback {
    lateinit var googleMap: GoogleMap
    lateinit var mapFragment: SupportMapFragment

    /**
     * A value of 0.0 means no coordinates, and both values must be non-zero for the direct path;
     * for example, latitude 0.0 with longitude 5.0 still goes to the place-id lookup.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var placeId: String = ""
    var eventname: String = ""
    var address: String = ""

    companion object {
        /**
         * The bundle keys here must match the ones onCreateView reads back.
         */
        fun newInstance(latitude: Double, longitude: Double, placeId: String, eventname: String, address: String): StoreFragmentLocation {
            val fragment = StoreFragmentLocation()
            val args = Bundle()
            args.putDouble("latitude",latitude)
            args.putDouble("longitude",longitude)
            args.putString("placeId",placeId)
            args.putString("eventname",eventname)
            args.putString("address",address)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        // Stored before any showMap call because showMap reads this field; the !! throws if the
        // callback delivers a null map.
        this.googleMap = googleMap!!
        // Without coordinates, resolve the location from the place id
        if(latitude != 0.0 && longitude != 0.0) {
            showMap(LatLng(latitude, longitude))
        }else{
            // activity!! throws if the fragment is detached by the time the map is ready.
            getLocationFromPlaceId(activity!!, placeId)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_location, container, false)
        // arguments!! requires creation through newInstance, and getString(...).toString() turns a
        // missing key into the text "null".
        latitude = arguments!!.getDouble("latitude")
        longitude = arguments!!.getDouble("longitude")
        placeId = arguments!!.getString("placeId").toString()
        eventname = arguments!!.getString("eventname").toString()
        address = arguments!!.getString("address").toString()

        // The inflated layout must contain a SupportMapFragment with id map, or this cast throws;
        // getMapAsync later calls back onMapReady.
        mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        return view
    }

    private fun showMap(latLng: LatLng) {
        // The my-location layer is enabled only when fine location permission is granted; with no
        // activity the comparison is null == GRANTED, which is false, so it is skipped.
        if (activity?.let { ContextCompat.checkSelfPermission(it, Manifest.permission.ACCESS_FINE_LOCATION) } == PackageManager.PERMISSION_GRANTED)
            googleMap.setMyLocationEnabled(true)
        googleMap.addMarker(
            MarkerOptions().title(eventname).snippet(address).position(latLng)
        )

        // Zoom level 12 centres the camera directly on the marker.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12f))
    }

    fun getLocationFromPlaceId(context: Activity, strPlaceId: String) {
        // ID, NAME and LAT_LNG are requested, but only LAT_LNG is used afterwards.
        val placeFields =
            Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG)

// Construct a request object, passing the place ID and fields array.
        val request = FetchPlaceRequest.builder(strPlaceId, placeFields).build()

// Initialize the SDK
        if (!Places.isInitialized()) {
            // The SDK is initialised once per process with the key from string resources; later
            // calls skip this.
            Places.initialize(context, context.getString(R.string.map_key))
        }
        // Create a new Places client instance
        val placesClient = Places.createClient(context)

        placesClient.fetchPlace(request)
            .addOnSuccessListener { response: FetchPlaceResponse ->
                val place = response.place
                val latLng = place.latLng
                // latLng!! throws if the place has no coordinates; on failure only the stack trace
                // is printed and the map stays without a marker.
                showMap(latLng!!)
            }.addOnFailureListener { exception: Exception ->
                exception.printStackTrace()
            }
    }

    private fun loadWebView(webView: WebView, url: String) {
        val webSettings = webView.getSettings()
        webSettings.setJavaScriptEnabled(true)

        webView.webChromeClient = WebChromeClient()
        val htmlString = "<html><body><h1>Hello, Javatpoint!</h1></body></html>"
        webView.loadUrl(htmlString)
    }
}
