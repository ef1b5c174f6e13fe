package com.peltalio.LocationAccess

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quanerio.ApiCall.BackGroundTask
import com.quanerio.ApiCall.GetValuesFromApi
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.peltalio.BaseActivity
import com.peltalio.R
import com.peltalio.common.ApiDetails
import com.peltalio.common.CommonClass
import com.peltalio.dashboard.ActivityDashboard
import com.peltalio.utils.AppConstant
import com.peltalio.utils.extension.getPrefAccessToken
import com.peltalio.utils.extension.setPrefAccessToken
import com.peltalio.utils.extension.setPrefLocation

import java.util.ArrayList
import java.util.Locale

import org.json.JSONObject

/**
 * Server replies come back through valuesfromServer, routed by the flag string given to each
 * BackGroundTask.
 */
class LocationSearchActivity : BaseActivity(),GetValuesFromApi {
    var locationFullList = ArrayList<String>()
    /**
     * The adapter shares this list, so filtering must clear and refill it rather than assign a new
     * list.
     */
    var locationSearchList = ArrayList<String>()
     lateinit var locationListAdapter: LocationListAdapter
    var locationManager : LocationManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_search)

        findViewById<CardView>(R.id.cardUseCurrentLocation).setOnClickListener {
            useCurrentLocation()
        }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }

        getStoreList()

        findViewById<EditText>(R.id.edtLocation).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // An empty query shows every location again.
                if (findViewById<EditText>(R.id.edtLocation).text.toString() == "") {
                    locationSearchList.clear()
                    locationSearchList.addAll(locationFullList)
                } else {
                    locationSearchList.clear()
                    for (i in 0 until locationFullList.size) {
                        // Case-insensitive prefix match in the default locale: "ban" matches
                        // "Bangalore" but not "Urban".
                        if (locationFullList[i].lowercase(Locale.getDefault()).startsWith(
                                findViewById<EditText>(R.id.edtLocation).text.toString().lowercase(Locale.getDefault())
                            )
                        ) {
                            locationSearchList.add(locationFullList[i])
                        }
                    }
                }

                // The adapter only exists once the store list has been loaded
                if (this@LocationSearchActivity::locationListAdapter.isInitialized) {
                    // The list is refiltered even before the adapter exists, so typing before the
                    // reply arrives still shapes the first list shown.
                    locationListAdapter.notifyDataSetChanged()
                }
            }
        })
    }


    fun getStoreList(){

        if (commonTextValidations.checkInternetConnection(this)) {
            var jBody = JSONObject()

            var jHeader = JSONObject()

            // "get_store_location" must match the branch name in valuesfromServer.
            val fetch = BackGroundTask(
                this, true, this@LocationSearchActivity, ApiDetails().POST_METHOD, "get_store_location"
            )

            // The token is read at call time, so a retry after a token refresh sends the new
            // token.
            jHeader.put("Authorization", this.getPrefAccessToken())
            jBody.put("query", "")

            fetch.execute(ApiDetails().GET_STORE_LOCATION, jBody.toString(), jHeader.toString())
        }

    }

    fun loadAdapter(){
        locationListAdapter =
            LocationListAdapter(
                this,
                locationSearchList,
                object : LocationListAdapter.OnLocationClick {
                    override fun onClick(location: String) {
                        this@LocationSearchActivity.setPrefLocation(location)
                        var intent= Intent(this@LocationSearchActivity,ActivityDashboard::class.java)
                        startActivity(intent)
                        CommonClass().StartActivityAnimation(this@LocationSearchActivity)
                        finish()
                    }

                })
        findViewById<RecyclerView>(R.id.recyclerLocation).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerLocation).adapter=locationListAdapter

    }

    override fun valuesfromServer(context: Context, values: String, flag: String) {
        when (flag) {

            // "" (the request failed) or a reply that cannot be read leaves the list as it is.
            "get_store_location" -> try {

                val json_objectnew = JSONObject(values)

                val status_code = json_objectnew.getString("status_code")

                val message = json_objectnew.optString("message")

                // "Token Expired!" requests a new token, and a successful token reply calls
                // getStoreList again.
                if (status_code.equals("200")) {

                    var data_obj = json_objectnew.getJSONObject("data")

                    var array = data_obj.getJSONArray("store_location")

                    // With an empty array both lists stay as they were, but loadAdapter still
                    // runs.
                    if(array.length()>0){

                        for (i in 0 until array.length()){
                            // Entries are appended without clearing, so every successful reply
                            // adds its items to both lists.
                            locationFullList.add(array.get(i).toString())
                            // Only what matches the query typed so far joins the shown list.
                            if (array.get(i).toString().lowercase(Locale.getDefault()).startsWith(
                                    findViewById<EditText>(R.id.edtLocation).text.toString().lowercase(Locale.getDefault())))
                                locationSearchList.add(array.get(i).toString())
                        }
                    }


// This is the only place the adapter is created; it initializes locationListAdapter, which the
// text watcher checks.
loadAdapter()

                } else if (message.equals("Token Expired!", true)) {

                    callTokenGenerateAPI()



                }


            } catch (ex: java.lang.Exception) {

            }
            "Update Auth Token" -> {

                // Any parse error in the token reply is swallowed, and the store list is then not
                // requested again.
                try {

                    val json_objectnew = JSONObject(values)

                    val status_code = json_objectnew.getString("status_code")

                    val message = json_objectnew.optString("message")

                    if (status_code.equals("200")) {

                        val json_object = json_objectnew.getJSONObject("data")

                        val Token = json_object.optString("token")

                        // The token must be stored before getStoreList so its header carries the
                        // new value.
                        this.setPrefAccessToken(Token)

getStoreList()
                    }

                } catch (ex: java.lang.Exception) {

                }
            }
        }
    }

    fun callTokenGenerateAPI() {


        if (commonTextValidations.checkInternetConnection(this)) {

            var jBody = CommonClass().SetUserToken(this)

            val fetch =
                BackGroundTask(
                    this,
                    false,
                    this,
                    ApiDetails().POST_METHOD,
                    "Update Auth Token"
                )

            fetch.execute(ApiDetails().GENERATE_AUTH_TOKEN, jBody.toString(), "")

        }

    }



    fun useCurrentLocation() {
        // locationManager is first set here, and onPermissionsGranted relies on it with !!. That
        // holds because the permission request is only started from this method.
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        if (!isLocationPermissionGranted()) {
            showLocationPermissionAlert()
        } else {
            if (!locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                displayLocationSettingsRequest()

            } else {

                accessCurrentLocation()
            }
        }
    }

    private fun isLocationPermissionGranted(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // True when any one of the listed permissions is granted, because the not-granted
            // checks are joined with && and then negated.
            return !(ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) != PackageManager.PERMISSION_GRANTED)
        } else {
            return !(ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED)
        }
    }

    override fun onPermissionsGranted(requestCode: Int) {
        // The code used by showLocationPermissionAlert.
        if (requestCode == AppConstant.LOCATION_PERMISSION_REQUEST_CODE) {
            if (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                accessCurrentLocation()
            } else {
                displayLocationSettingsRequest()
            }
        }
    }


    override fun onPermissionsDenied(requestCode: Int) {
        if (requestCode == AppConstant.LOCATION_PERMISSION_REQUEST_CODE) {
            showLocationPermissionAlert()
        }
    }



    ///////////////// RequestCode=101 -> LocationPermission////////////////////////
    private fun showLocationPermissionAlert() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            // On Android Q alone, background location is asked for along with foreground location;
            // from Android 11 on, a request joining them is ignored.
            super.requestAppPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                ), AppConstant.LOCATION_PERMISSION_REQUEST_CODE
            )
        } else {
            super.requestAppPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ), AppConstant.LOCATION_PERMISSION_REQUEST_CODE
            )
        }
    }



    ///////////////// RequestCode=2710 -> LocationOn////////////////////////
    private fun displayLocationSettingsRequest() {
        // Asks Play services whether device settings allow high-accuracy updates every 1000 ms. If
        // they do, the location is read straight away.
        val mLocationRequest = LocationRequest.create()
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest.interval = 1000L
        mLocationRequest.fastestInterval = 1000L


        val builder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest)


        val mClient: SettingsClient = LocationServices.getSettingsClient(this)
        val task: Task<LocationSettingsResponse> = mClient.checkLocationSettings(
            builder.build()
        )
        task.addOnCompleteListener(object : OnCompleteListener<LocationSettingsResponse?> {
            override fun onComplete(task: Task<LocationSettingsResponse?>) {
                try {
                    task.getResult(
                        ApiException::class.java
                    )
                    accessCurrentLocation()
                } catch (exception: ApiException) {
                    // Only RESOLUTION_REQUIRED is handled; with any other status code nothing
                    // further happens.
                    when (exception.statusCode) {
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                            try {
                                val resolvable =
                                    exception as ResolvableApiException
                                // Shows the system dialog to turn location on; its result arrives
                                // in onActivityResult with code REQUEST_CHECK_SETTINGS.
                                resolvable.startResolutionForResult(
                                    this@LocationSearchActivity, AppConstant.REQUEST_CHECK_SETTINGS
                                )
                            } catch (e: IntentSender.SendIntentException) {
                                // Ignore the error.
                            } catch (e: ClassCastException) {
                            }
                        }
                    }
                }
            }
        })
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AppConstant.REQUEST_CHECK_SETTINGS) {
            try {
                if (resultCode == AppCompatActivity.RESULT_OK) {
                    accessCurrentLocation()
                } else if (resultCode == AppCompatActivity.RESULT_CANCELED) {
                    // Cancelling runs the settings check again, so the dialog reappears until the
                    // user accepts.
                    displayLocationSettingsRequest()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun accessCurrentLocation() {
        try {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
            // lastLocation can be null when there is no cached fix; a single fresh update is
            // requested instead.
            mFusedLocationClient.lastLocation?.addOnSuccessListener(this, OnSuccessListener<Location?> { location ->
                if (location == null) {
                    requestNewLocationData()
                } else {
                    loadPage(location)
                }
            })
        } catch (unlikely: SecurityException) {
            Log.e("Exception: %s", unlikely.message!!)
        }
    }

    private val mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            val mLastLocation = locationResult.lastLocation
            loadPage(mLastLocation)
        }
    }

    private fun requestNewLocationData() {
        // Interval 0 with numUpdates 1 asks for one fix as soon as possible, after which updates
        // stop.
        var mLocationRequest = LocationRequest()
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest.interval = 0
        mLocationRequest.fastestInterval = 0
        mLocationRequest.numUpdates = 1
        // Callbacks run on the current thread's looper, here the main thread.
        mFusedLocationClient.requestLocationUpdates(
            mLocationRequest, mLocationCallback,
            Looper.myLooper()
        )
    }

    // Define a variable to hold the Fused Location Provider Client
    lateinit var mFusedLocationClient: FusedLocationProviderClient

    fun loadPage(mLastLocation: Location) {

        val geocoder = Geocoder(this)
        try {
            val addresses: List<Address>? =
                geocoder.getFromLocation(mLastLocation.latitude, mLastLocation.longitude, 1)
            val obj: Address = addresses!![0]
            // The saved location has the form "subAdminArea, adminArea"; a missing part is left out.
            val strLocation = listOfNotNull(obj.subAdminArea, obj.adminArea).joinToString(", ")


            Log.e("add", addresses.toString())
            this.setPrefLocation(strLocation)


            startActivity(Intent(this,ActivityDashboard::class.java))
            CommonClass().StartActivityAnimation(this)
            // finish after starting the dashboard means Back does not return to this screen.
            finish()
        } catch (e: java.lang.Exception) {
        }
    }
}
