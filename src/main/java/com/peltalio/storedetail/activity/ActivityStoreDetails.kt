/*
 * Shows one store: logo, name, address, average rating, description, feature HTML, a pager of
 * location, image and category tabs, related offers from other stores, and reviews, and lets a
 * logged-in user post a review with five ratings. Every reply comes back through valuesfromServer
 * under its request name. Loading runs as a chain: related offers first, whose 200 sends the store
 * details request, and once both have succeeded setOfferDetails fills the header and the progress
 * view is hidden. A non-200 on those two or on the review refresh asks for a new token and, if
 * that succeeds, restarts the chain.
 */
package com.peltalio.storedetail.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quanerio.ApiCall.BackGroundTask
import com.quanerio.ApiCall.GetValuesFromApi
import com.google.android.material.tabs.TabLayout
import com.skyhope.showmoretextview.ShowMoreTextView
import com.peltalio.BaseActivity
import com.peltalio.R
import com.peltalio.common.ApiDetails
import com.peltalio.common.CommonClass
import com.peltalio.common.WrapContentHeightViewPager
import com.peltalio.home.HomeChildPojo
import com.peltalio.home.HomeParentAdapter
import com.peltalio.home.HomeParentPojo
import com.peltalio.home.ImagePojo
import com.peltalio.login.ActivityLogin
import com.peltalio.offerdetails.adapter.CommentAdapter
import com.peltalio.offerdetails.adapter.StoreViewPagerAdapter
import com.peltalio.offerdetails.pojo.CommentPojo
import com.peltalio.utils.AppConstant
import com.peltalio.utils.extension.convertToDouble
import com.peltalio.utils.extension.getPrefAccessToken
import com.peltalio.utils.extension.getPrefLocation
import com.peltalio.utils.extension.hideKeyBoard
import com.peltalio.utils.extension.setPrefAccessToken
import com.peltalio.utils.extension.vibrate

import java.util.ArrayList
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Receives every server reply through valuesfromServer, where the flag is the request name that
 * apicall gave to BackGroundTask. It is also the shared listener of the five review rating bars
 * and of the tab row.
 */
class ActivityStoreDetails : BaseActivity(), GetValuesFromApi,
    RatingBar.OnRatingBarChangeListener, TabLayout.OnTabSelectedListener {

    /**
     * Created only in setOfferDetails, anew each time it runs, from the store fields as they stand
     * then.
     */
    lateinit var viewPagerAdapter: StoreViewPagerAdapter
    /**
     * Read from the "Storeid" extra in init. It is sent with the store details, review refresh and
     * comment requests, and offers whose store_id equals it are kept out of the related list.
     */
    var store_id = ""
    var current_store_id = ""
    /**
     * This field and the next two are what the share button sends. storelogo is also the image
     * shown at the top, as a full URL made by putting IMAGE_BASE_URL in front of the server's
     * store_logo. All three stay empty until a store details reply arrives.
     */
    var storeTitle: String = ""
    var description: String = ""
    var storelogo: String = ""
    var storeName: String = ""
    /**
     * The place id, coordinates and address go to StoreViewPagerAdapter for the tabs. Latitude and
     * longitude stay 0.0 when the reply lacks those keys.
     */
    var storePlaceId: String = ""
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var storeAddress: String = ""
    /**
     * The server's storeAvgExp text, shown unchanged and banded by colour in setOfferDetails.
     */
    var users_rating = ""
    var user_rating = ""
    /**
     * why_should holds either "" or the decoded store_features wrapped in html and body tags.
     * setOfferDetails hides the button and the web view when it is "".
     */
    var aboutUs: String = ""
    var why_should: String = ""
    var store_number: String = ""
    /**
     * Shared with the HomeParentAdapter. It holds at most one section, since setRelatedList clears
     * it before each add.
     */
    var relatedList: ArrayList<HomeParentPojo> = ArrayList()
    /**
     * Shared with CommentAdapter. setStoreDetails and setUpdateExpDetails clear and refill it on
     * each 200 reply.
     */
    var commentList: ArrayList<CommentPojo> = ArrayList()
    /**
     * Both flags only ever become true in this class. So once the first related offers and store
     * details replies succeed, every later reply passes the gate in valuesfromServer and refills
     * the header views.
     */
    var flagRelatedOffer: Boolean = false
    var flagStoreDetail: Boolean = false
    // Set when a token is renewed, cleared when store details load again. A second renewal in
    // between ends the load instead of asking without end.
    var tokenRenewed: Boolean = false

    lateinit var adapter: HomeParentAdapter
    lateinit var commentAdapter: CommentAdapter
    var imageList: ArrayList<ImagePojo> = ArrayList()
    /**
     * Each holds the last value of one review rating bar, with 0 meaning not yet rated. The Send
     * button refuses to post while any of them is 0.
     */
    var LocationRating = 0f
    var OfferRating = 0f
    var CustomerRating = 0f
    var BillingRating = 0f
    var OverallRating = 0f
    // Empty until a store details reply brings them, so the tabs can be set up without them.
    var storeImageArray = JSONArray()
    var storeCategories = JSONArray()
    /**
     * Set from every 200 store details or review refresh reply, and read only right after being
     * set.
     */
    lateinit var storeExps: JSONArray

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The offer details layout is reused here; init hides its offer-only parts.
        setContentView(R.layout.activity_offer_details)
        init()
    }

    /**
     * Requires the launching Intent to carry a "Storeid" string; without it the !! throws here.
     * Views, lists, tabs and listeners are set up first, and only then does the location
     * permission step run, which starts loading. This way every view the replies use is ready
     * before any request goes out.
     */
    fun init() {
        store_id = intent.getStringExtra("Storeid")!!
        Log.e("Stoire id", "" + store_id)
        // The offer-only parts of the shared layout are hidden, and the store description view is
        // shown instead.
        findViewById<RelativeLayout>(R.id.rl_view_pager).visibility = View.GONE
        findViewById<TextView>(R.id.tv_offer_title).visibility = View.GONE
        findViewById<ShowMoreTextView>(R.id.tv_offer_description).visibility = View.GONE
        findViewById<LinearLayout>(R.id.lnr_like_details).visibility = View.GONE
        findViewById<View>(R.id.view_title).visibility = View.GONE
        findViewById<TextView>(R.id.tv_about_store).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title).text = resources.getString(R.string.store_details)

        // The list gets an adapter over the still empty relatedList at once; setRelatedList later
        // swaps in a new one.
        adapter = HomeParentAdapter(this, relatedList,store_id)
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_list).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rv_list).adapter = adapter

        commentAdapter = CommentAdapter(this, commentList)
        findViewById<RecyclerView>(R.id.rv_comment).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_comment).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rv_comment).adapter = commentAdapter

        // Tabs are added in the order location, images, categories. Positions 0, 1 and 2 are what
        // setTabFont reads, and onTabSelected turns a tab's position straight into the pager page
        // index.
        findViewById<TabLayout>(R.id.tabLayout).addTab(
            findViewById<TabLayout>(R.id.tabLayout).newTab().setText(resources.getString(R.string.location))
        )
        findViewById<TabLayout>(R.id.tabLayout).addTab(
            findViewById<TabLayout>(R.id.tabLayout).newTab().setText(resources.getString(R.string.store_image))
        )
        findViewById<TabLayout>(R.id.tabLayout).addTab(
            findViewById<TabLayout>(R.id.tabLayout).newTab().setText(resources.getString(R.string.categories))
        )

        // setTabFont reaches into the tab views, so it can only run after the tabs exist. Tab 0
        // starts with white text and the others with dark grey.
        setTabFont("select", 0)
        setTabFont("unselect",1)
        setTabFont("unselect",2)

        // Each button gets its own Onclick instance, which tells the buttons apart by comparing
        // the clicked view.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(Onclick())
        findViewById<Button>(R.id.btn_send).setOnClickListener(Onclick())
        findViewById<ImageView>(R.id.iv_share).setOnClickListener(Onclick())

        // All five bars report to onRatingChanged, which tells them apart by comparing the bar it
        // is given.
        findViewById<RatingBar>(R.id.rb_location).onRatingBarChangeListener = this
        findViewById<RatingBar>(R.id.rb_offer).onRatingBarChangeListener = this
        findViewById<RatingBar>(R.id.rb_customer_friendly).onRatingBarChangeListener = this
        findViewById<RatingBar>(R.id.rb_billing_experience).onRatingBarChangeListener = this
        findViewById<RatingBar>(R.id.rb_overall_satisfaction).onRatingBarChangeListener = this

        // Below Android M, permissions are granted at install, so loading starts at once. From M
        // on, a missing location permission is requested with code 7, and loading waits for
        // onRequestPermissionsResult. The settings screen is started with the same code, so its
        // return is routed the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    7)
            } else {
                checkPermission()
            }
        } else {
            checkPermission()
        }

        // Shows 0.0 before any bar is touched, formatted in the device's default locale.
        findViewById<TextView>(R.id.tv_user_in_store_exp).text = String.format("%.1f", 0.0)
    }

    /**
     * Reaches into TabLayout's own child views. Its first child holds one view per tab, each a
     * LinearLayout whose second child is the label TextView, and a change in that structure makes
     * a cast or index fail here. type is compared ignoring case: "select" gives white text and any
     * other value dark grey.
     */
    private fun setTabFont(type : String, position : Int){
        val root: View = findViewById<TabLayout>(R.id.tabLayout).getChildAt(0)
        val tab = (root as ViewGroup).getChildAt(position)
        val linearLayout = tab as LinearLayout
        val tvTabName: TextView = linearLayout.getChildAt(1) as TextView
        if(type.equals("select",true)){
            tvTabName.setTextColor(Color.WHITE)
        }else{
            tvTabName.setTextColor(Color.DKGRAY)
        }
    }

    /**
     * A denial leads to the settings dialog, and a grant starts loading. An empty result, which
     * comes when the request is interrupted, asks again with the same code. Other codes go to the
     * superclass.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            7 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    gotosettings()
                } else if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    checkPermission()
                }else{
                    requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        7)
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * The dialog has a single button, which opens this app's details page in system settings. That
     * page is started for a result with code 7, the code onActivityResult waits for.
     */
    private fun gotosettings(){
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.app_name))
        builder.setMessage(resources.getString(R.string.permission_msg))
        builder.setPositiveButton("Go to Settings"){
                _ ,_ ->
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", this.packageName, null)
            startActivityForResult(intent, 7)
        }
        builder.create().show()
    }

    // Returning from the app settings screen re-checks the location permission
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 7) {
            // checkPermission starts loading without looking at the grant state, so the screen
            // loads whether or not the setting was changed.
            checkPermission()
        }
    }

    /**
     * Starts a load: hides the content, shows the progress view and sends the related offers
     * request, the first step of the chain. It does not itself look at any permission.
     */
    private fun checkPermission() {
        findViewById<NestedScrollView>(R.id.nestedscrollview).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.VISIBLE
        apicall("Related Offers", ApiDetails().POST_METHOD)
    }

    /**
     * Builds and sends one request named by apiname. json becomes the header set, holding the
     * saved access token as Authorization, and jsonChild becomes the body. BackGroundTask gets
     * apiname as its flag, so the reply comes back to valuesfromServer under the same name. An
     * apiname matching no branch sends nothing.
     */
    private fun apicall(apiname: String, apitype: String) {

        if (commonTextValidations.checkInternetConnection(this)) {

            val json = JSONObject()
            val jsonChild = JSONObject()
            val backgroundTask = BackGroundTask(this, false, this, apitype, apiname)

            // Matched ignoring case, as "Store Comment" is, while the other names must match
            // exactly. The renewal body comes from SetUserToken, and the header string is empty.
            if (apiname.equals("Update Auth Token", true)) {
                val dto = CommonClass().SetUserToken(this)
                backgroundTask.execute(ApiDetails().GENERATE_AUTH_TOKEN, dto.toString(), "")
            }

            else if (apiname.equals("Store Comment", true)) {
                // The five ratings go as floats. onClick only reaches this branch after checking
                // that the comment is not blank and that no rating is 0.
                json.put("Authorization", this.getPrefAccessToken())
                jsonChild.put("store_id", store_id)
                jsonChild.put("user_id", commonTextValidations.GetPrefString(this, "UserID"))
                jsonChild.put("post_comment", findViewById<EditText>(R.id.et_comments).text.toString())
                jsonChild.put("rLoc", LocationRating)
                jsonChild.put("rOff", OfferRating)
                jsonChild.put("rFri", CustomerRating)
                jsonChild.put("rBExp", BillingRating)
                jsonChild.put("rOSat", OverallRating)
                backgroundTask.execute(
                    ApiDetails().GET_STORE_UPDATE_EXP,
                    jsonChild.toString(),
                    json.toString()
                )
            }

            else if (apiname == "Related Offers") {
                // Related offers are asked for by the saved location, not by store; the store's
                // own offers are dropped when the reply is read.
                json.put("Authorization", this.getPrefAccessToken())
                jsonChild.put("location", this.getPrefLocation())
                backgroundTask.execute(ApiDetails().GET_LATEST_OFFERS, jsonChild.toString(), json.toString())
            }

            else if (apiname == "Store Details") {
                // Store Details and Update Exp Detail send the same body to the same endpoint.
                // Only the name differs, and it sends the reply either to setStoreDetails, which
                // reads all fields, or to setUpdateExpDetails, which reads the reviews only.
                json.put("Authorization", this.getPrefAccessToken())
                jsonChild.put("store_id", store_id)
                backgroundTask.execute(ApiDetails().GET_STORE_DETAILS, jsonChild.toString(), json.toString())
            }

            else if (apiname == "Update Exp Detail") {
                json.put("Authorization", this.getPrefAccessToken())
                jsonChild.put("store_id", store_id)
                backgroundTask.execute(ApiDetails().GET_STORE_DETAILS, jsonChild.toString(), json.toString())
            }

        } else {
            // Without a connection, both the content and the progress view are hidden. The
            // dialog's CLOSE button then ends the activity.
            findViewById<NestedScrollView>(R.id.nestedscrollview).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
            showSettingsAlert("CLOSE", resources.getString(R.string.network_error))
        }
    }

    /**
     * The dialog cannot be dismissed by back or by an outside touch, so its button is the only way
     * out. A "CLOSE" label also finishes the activity, and any other label only closes the dialog.
     */
    fun showSettingsAlert(type: String, msg: String) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.app_name))
        builder.setCancelable(false)
        builder.setMessage(msg)
        builder.setPositiveButton(type) { di, _ ->
            di.cancel()
            if (type == "CLOSE") finish()
        }
        builder.show()
    }

    override fun onBackPressed() {
        // super finishes the activity first; the closing animation from CommonClass runs after
        // that.
        super.onBackPressed()
        CommonClass().EndActivityAnimation(this)
    }

    override fun onPermissionsGranted(requestCode: Int) {
        when (requestCode) {
            // The code of the share button's storage permission request. Sharing runs only once
            // that request is granted.
            AppConstant.REQUEST_PERMISSION_READ_EXTERNAL_STORAGE -> CommonClass().ShareOffer(this, storeTitle, description, storelogo)
            else -> {
                //nothing
            }
        }
    }

    /**
     * Copies the fields set by setStoreDetails into the views and rebuilds the pager.
     * valuesfromServer calls it after each reply once both flags are true. Any exception is only
     * logged, so views after the failing step keep their old content.
     */
    private fun setOfferDetails() {
        try {
            CommonClass().LoadPicassoImages(
                storelogo,
                findViewById<ImageView>(R.id.iv_store_image), R.drawable.imageloading
            )
            findViewById<TextView>(R.id.tv_store_name).text = storeName
            findViewById<TextView>(R.id.tv_store_name_address).text = storeAddress

            // For example, "3.5" gets gold in the banding below, "3.6" green and "1.9" the primary
            // colour.
            findViewById<TextView>(R.id.tv_users_in_store_exp).text = users_rating

            // These are numeric comparisons on the rating from the server (no number counts as
            // 0). Below 2 gets the primary color, 2 to 3.5 gets gold, and anything else gets green.
            if ((users_rating.toDoubleOrNull() ?: 0.0) < 2.0) {
                findViewById<LinearLayout>(R.id.lnr_users_rating).setBackgroundColor(
                        ContextCompat.getColor(this, R.color.colorPrimary))
            } else if ((users_rating.toDoubleOrNull() ?: 0.0) >= 2.0 && (users_rating.toDoubleOrNull() ?: 0.0) <= 3.5) {
                findViewById<LinearLayout>(R.id.lnr_users_rating).setBackgroundColor(
                    ContextCompat.getColor(this, R.color.gold))
            } else {
                findViewById<LinearLayout>(R.id.lnr_users_rating).setBackgroundColor(
                    ContextCompat.getColor(this, R.color.green))
            }

            findViewById<TextView>(R.id.tv_about_store).text = aboutUs
            findViewById<TextView>(R.id.tv_store_number).text = store_number

            // A non-empty why_should is a whole HTML page, loaded with no base URL as UTF-8
            // text/html, and the button beside it is shown too.
            if (why_should != "") {
                findViewById<Button>(R.id.btn_why_you_should).visibility = View.VISIBLE
                findViewById<WebView>(R.id.tv_why_should_visit_this_store).visibility =
                    View.VISIBLE
                findViewById<WebView>(R.id.tv_why_should_visit_this_store).loadDataWithBaseURL(
                    null,
                    why_should,
                    "text/html",
                    "utf-8",
                    null
                )
            } else {
                findViewById<Button>(R.id.btn_why_you_should).visibility = View.GONE
                findViewById<WebView>(R.id.tv_why_should_visit_this_store).visibility = View.GONE
            }

            // The adapter is rebuilt on every call with the current arrays. These are the empty
            // defaults until a store details reply has set them.
            if (storeImageArray != null) {
                viewPagerAdapter =
                    StoreViewPagerAdapter(
                        supportFragmentManager,
                        this,
                        4,
                        latitude,
                        longitude,
                        storePlaceId,
                        storeName,
                        storeAddress,
                        storeImageArray,
                        storeCategories
                    )
                findViewById<WrapContentHeightViewPager>(R.id.view_pager).adapter = viewPagerAdapter
            }
            // The page change listener moves the tabs when the user swipes, and the tab listener
            // below moves the pager when a tab is tapped. Together they keep the two in step. This
            // runs after every reply, so the listener of the last run is dropped first.
            findViewById<WrapContentHeightViewPager>(R.id.view_pager).clearOnPageChangeListeners()
            findViewById<WrapContentHeightViewPager>(R.id.view_pager).addOnPageChangeListener(
                    TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.tabLayout))
            )
            findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(this)
        } catch (e: Exception) {
            Log.e("Exception ", e.message.toString())
        }
    }

    /**
     * Tells the three buttons apart by comparing the clicked view with each looked-up view; a view
     * matching none does nothing.
     */
    inner class Onclick : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v) {
                findViewById<ImageView>(R.id.iv_back) -> onBackPressed()

                findViewById<Button>(R.id.btn_send) -> {
                    // Only a user whose saved "IsLoggedIn" is "1" can post; anyone else is sent to
                    // the login screen.
                    if (commonTextValidations.GetPrefString(this@ActivityStoreDetails, "IsLoggedIn") == "1") {
                        // Checks run in a fixed order and stop at the first failure. A blank
                        // comment (after trimming) gets a field error, then each rating in turn
                        // gets a toast and a vibration. For example, with a comment and a location
                        // rating but no offer rating, only the offer message shows.
                        if ((findViewById<EditText>(R.id.et_comments).text.toString()).trim() == "") {
                            findViewById<EditText>(R.id.et_comments).requestFocus()
                            findViewById<EditText>(R.id.et_comments).error = resources.getString(R.string.comments_error)

                        } else if (LocationRating == 0f) {
                            Toast.makeText(this@ActivityStoreDetails,"Please give location/accessibility rating",Toast.LENGTH_LONG).show()
                            this@ActivityStoreDetails.vibrate()
                        } else if (OfferRating == 0f) {
                            Toast.makeText(this@ActivityStoreDetails,"Please give offer/discounts rating",Toast.LENGTH_LONG).show()
                            this@ActivityStoreDetails.vibrate()
                        } else if (CustomerRating == 0f) {
                            Toast.makeText(this@ActivityStoreDetails,"Please give customer friendly rating",Toast.LENGTH_LONG).show()
                            this@ActivityStoreDetails.vibrate()
                        } else if (BillingRating == 0f) {
                            Toast.makeText(this@ActivityStoreDetails,"Please give billing experience rating",Toast.LENGTH_LONG).show()
                            this@ActivityStoreDetails.vibrate()
                        } else if (OverallRating == 0f) {
                            Toast.makeText(this@ActivityStoreDetails,"Please give overall rating",Toast.LENGTH_LONG).show()
                            this@ActivityStoreDetails.vibrate()
                        } else {
                            // The keyboard is hidden before posting, and the reply goes to
                            // setCommentDetails.
                            this@ActivityStoreDetails.hideKeyBoard(findViewById<EditText>(R.id.et_comments))
                            apicall("Store Comment", ApiDetails().POST_METHOD)
                        }

                    } else {
                        val intent = Intent(this@ActivityStoreDetails, ActivityLogin::class.java)
                        startActivity(intent)
                        CommonClass().StartActivityAnimation(this@ActivityStoreDetails)
                    }

                }

                findViewById<ImageView>(R.id.iv_share) -> {
                    // On Lollipop and later, sharing waits for the storage permission result. Below
                    // that it shares at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        requestAppPermissions(arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE), AppConstant.REQUEST_PERMISSION_READ_EXTERNAL_STORAGE)
                    } else {
                        CommonClass().ShareOffer(
                            this@ActivityStoreDetails,
                            storeTitle, description, storelogo
                        )
                    }
                }
            }
        }
    }

    /**
     * Reads the related offers reply. On a 200 it first marks related offers done and sends the
     * store details request, before reading the data, so the chain goes on even when the data
     * array is empty. A non-200 asks for a new token. A parse error shows the content and hides
     * the progress view.
     */
    fun setRelatedList(value: String) {
        if (value != "") {
            try {
                val jsonObject = JSONObject(value)
                val status_code = jsonObject.getString("status_code")
                val message = jsonObject.optString("message")

                if (status_code == "200") {
                    flagRelatedOffer = true
                    apicall("Store Details", ApiDetails().POST_METHOD)

                    val dataArray = jsonObject.getJSONArray("data")
                    if (dataArray.length() > 0) {

                        val parentPojo = HomeParentPojo()
                        val subMenuList = java.util.ArrayList<HomeChildPojo>()
                        parentPojo.headerName = "Related Offers"

                        for (i in 0 until dataArray.length()) {

                            val jsonChild = dataArray.getJSONObject(i)

                            val homeChildPojo = HomeChildPojo()
                            // offer_image holds a JSON array as text, and backslashes are removed
                            // before parsing. For example, a value of ["a.jpg","b.jpg"] gives
                            // IMAGE_BASE_URL + "a.jpg". An empty array, or text that does not
                            // parse, falls back to the store logo.
                            val offerImage =
                                commonTextValidations.ReplaceNull(jsonChild.optString("offer_image", "")).replace("\\", "")
                            try {
                                val imageArray = JSONArray(offerImage)
                                if (imageArray.length() > 0) {
                                    homeChildPojo.images =
                                        ApiDetails().IMAGE_BASE_URL + commonTextValidations.ReplaceNull(imageArray.getString(0))
                                } else {
                                    homeChildPojo.images =
                                        ApiDetails().IMAGE_BASE_URL + commonTextValidations.ReplaceNull(
                                            jsonChild.optString("store_logo")
                                        )
                                }
                            } catch (e: Exception) {
                                Log.e("Exception e", e.message.toString())
                                homeChildPojo.images =
                                    ApiDetails().IMAGE_BASE_URL + commonTextValidations.ReplaceNull(
                                        jsonChild.optString("store_logo")
                                    )
                            }

                            homeChildPojo.name = commonTextValidations.ReplaceNull(jsonChild.optString("offer_title", ""))
                            homeChildPojo.id = commonTextValidations.ReplaceNull(jsonChild.optString("offer_id", ""))
                            homeChildPojo.location = commonTextValidations.ReplaceNull(jsonChild.optString("store_name", ""))
                            // The card's rating is the offer's storeAvgExp text, unchanged.
                            homeChildPojo.rating = commonTextValidations.ReplaceNull(jsonChild.optString("storeAvgExp",""))
                            val offerStoreId = commonTextValidations.ReplaceNull(jsonChild.optString("store_id"))

                            // Offers of the store being shown are left out of the related list
                            if (offerStoreId != store_id) {
                                current_store_id = store_id
                                subMenuList.add(homeChildPojo)
                            }

                        }
                        parentPojo.subMenuList = subMenuList
                        // Each 200 response replaces the one "Related Offers" section, so a
                        // repeated load does not show it twice. The section is added even when
                        // every offer belonged to this store and its list is empty.
                        relatedList.clear()
                        relatedList.add(parentPojo)

                        // A fresh adapter is built and attached on every 200 reply that carries
                        // data.
                        adapter = HomeParentAdapter(this, relatedList,store_id)
                        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(this)
                        findViewById<RecyclerView>(R.id.rv_list).isNestedScrollingEnabled = false
                        findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
                    }

                } else {
                    apicall("Update Auth Token", ApiDetails().POST_METHOD)
                }
            } catch (e: Exception) {
                Log.e("exception", e.message.toString())
                findViewById<NestedScrollView>(R.id.nestedscrollview).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
            }

        } else {
            // A failed request: the load ends as it stands.
            findViewById<NestedScrollView>(R.id.nestedscrollview).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
        }
        // adapter is set in init, so one is always in place here. The notify is skipped while the
        // list is empty.
        if (relatedList.size > 0)
            adapter.notifyDataSetChanged()
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        // nothing
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        // The !! expects TabLayout to pass a non-null tab. The label of the tab that lost
        // selection turns dark grey.
        setTabFont("unselect",tab!!.position)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // The tab position is used directly as the pager page, so tapping the second tab (position
        // 1) shows page 1. The label then turns white.
        findViewById<WrapContentHeightViewPager>(R.id.view_pager).currentItem = tab!!.position
        setTabFont("select",tab.position)
    }

    /**
     * Stores the new value of whichever bar changed, then recomputes the summary. The listener
     * also fires when setCommentDetails sets the bars back to 0 in code, so these fields go back
     * to 0 then as well.
     */
    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        if (ratingBar == findViewById<RatingBar>(R.id.rb_location)) {
            LocationRating = rating

        } else if (ratingBar == findViewById<RatingBar>(R.id.rb_offer)) {
            OfferRating = rating

        } else if (ratingBar == findViewById<RatingBar>(R.id.rb_customer_friendly)) {
            CustomerRating = rating

        } else if (ratingBar == findViewById<RatingBar>(R.id.rb_billing_experience)) {
            BillingRating = rating

        } else if (ratingBar == findViewById<RatingBar>(R.id.rb_overall_satisfaction)) {
            OverallRating = rating
        }

        // Adding each rating divided by 5 gives the mean of the five. For example, 4, 3, 5, 2 and
        // 4.5 give 0.8 + 0.6 + 1.0 + 0.4 + 0.9 = 3.7.
        val userRating = ((LocationRating / 5) + (OfferRating / 5) + (CustomerRating / 5) + (BillingRating / 5) + (OverallRating / 5))

        // The shown text uses the device locale. Comparing the banding texts as strings follows
        // numeric order only because the mean lies between 0.0 and 5.0, so each text is one digit,
        // a dot and one digit. The 3.7 above gives "3.7", which is greater than "3.5", so the bar
        // turns green.
        findViewById<TextView>(R.id.tv_user_in_store_exp).text = String.format("%.1f", userRating)

        // The banding uses the one-decimal text, with a dot in every locale, compared as strings:
        // below "2.0", "2.0" to "3.5", then above.
        if (String.format(Locale.US, "%.1f", userRating) < "2.0") {
            findViewById<LinearLayout>(R.id.lnr_rating).setBackgroundColor(this.resources.getColor(R.color.colorPrimary))
        } else if (String.format(Locale.US, "%.1f", userRating) >= "2.0" && String.format(Locale.US, "%.1f", userRating) <= "3.5") {
            findViewById<LinearLayout>(R.id.lnr_rating).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.gold
                )
            )
        } else {
            findViewById<LinearLayout>(R.id.lnr_rating).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.green
                )
            )
        }
    }

    /**
     * The single entry point for every reply; flag is the name that apicall gave the request.
     * After the matching handler runs, the flag gate at the end decides whether the header views
     * are filled and the progress view hidden.
     */
    override fun valuesfromServer(context: Context, values: String, flag: String) {
        if (flag.equals("Update Auth Token")) {
            try {
                val jsonObject = JSONObject(values)
                val status_code = jsonObject.getString("status_code")
                val message = jsonObject.optString("message")
                // A new token is used only when no earlier renewal is still waiting for a
                // successful store details reply. The data object of the 200 body carries the
                // token.
                if (status_code == "200" && !tokenRenewed) {
                    tokenRenewed = true
                    val data = jsonObject.getJSONObject("data")
                    val token = data.optString("token")
                    // The new token is saved so that later requests pick it up through
                    // getPrefAccessToken. A parse error, a non-200 or a second renewal ends the
                    // load as it stands.
                    context.setPrefAccessToken(token)
                    // Restarts the whole chain, so related offers and store details are fetched
                    // again with the new token.
                    apicall("Related Offers", ApiDetails().POST_METHOD)
                } else {
                    findViewById<NestedScrollView>(R.id.nestedscrollview).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
                }
            } catch (e: Exception) {
                findViewById<NestedScrollView>(R.id.nestedscrollview).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
            }
        }

        else if (flag.equals("Related Offers")) {
            setRelatedList(values)
        }

        else if (flag.equals("Store Details")) {
            setStoreDetails(values)
        }

        else if (flag.equals("Store Comment")) {
            // Comment replies never ask for a new token; setCommentDetails only shows the server's
            // message.
            setCommentDetails(values)
        }

        else if (flag.equals("Update Exp Detail")) {
            setUpdateExpDetails(values)
        }

        // This gate holds back the first full display until related offers and store details have
        // both succeeded. Neither flag is cleared, so after that it also passes on comment,
        // renewal and refresh replies.
        if (flagRelatedOffer == true && flagStoreDetail == true) {
            setOfferDetails()
            findViewById<NestedScrollView>(R.id.nestedscrollview).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
        }
    }

    /**
     * On a 200 it clears the text and the five bars, asks for the reviews again under "Update Exp
     * Detail" and shows the server's message for 1200 ms. Any other status only shows the message.
     * An empty reply or a parse error does nothing, and no progress view is involved.
     */
    private fun setCommentDetails(values: String) {
        if (values != "") {
            try {
                val jsonObject = JSONObject(values)
                val statuscode = jsonObject.getString("status_code")
                val message = jsonObject.optString("message")
                if (statuscode == "200") {
                    findViewById<EditText>(R.id.et_comments).setText("")
                    findViewById<RatingBar>(R.id.rb_location).rating = 0.0F
                    findViewById<RatingBar>(R.id.rb_offer).rating = 0.0F
                    findViewById<RatingBar>(R.id.rb_customer_friendly).rating = 0.0F
                    findViewById<RatingBar>(R.id.rb_billing_experience).rating = 0.0F
                    findViewById<RatingBar>(R.id.rb_overall_satisfaction).rating = 0.0F

                    // The refresh reply lands in setUpdateExpDetails, which also disables Send
                    // once it finds this user's new review.
                    apicall("Update Exp Detail", ApiDetails().POST_METHOD)

                    CommonClass().ShowSnackBar(findViewById<Button>(R.id.btn_send), message, 1200)

                } else
                    CommonClass().ShowSnackBar(findViewById<Button>(R.id.btn_send), message, 1200)

            } catch (e: Exception) {
            }
        }
    }

    /**
     * Reads the first element of data into the store fields and rebuilds the review list.
     * flagStoreDetail is set before any field is read, so after a parse error valuesfromServer
     * still fills the views with whatever was read so far. A non-200 asks for a new token. An
     * empty reply or a parse error shows the content and hides the progress view.
     */
    private fun setStoreDetails(values: String) {
        if (values != "") {
            try {
                val jsonObject = JSONObject(values)
                val statuscode = jsonObject.getString("status_code")
                val message = jsonObject.optString("message")

                if (statuscode == "200") {
                    commentList.clear()
                    flagStoreDetail = true
                    // Only a successful store details reply clears tokenRenewed, which allows a
                    // later failure to renew the token once more.
                    tokenRenewed = false
                    val dataArray = jsonObject.getJSONArray("data")
                    if (dataArray.length() > 0) {

                        val data = dataArray.getJSONObject(0)

                        storelogo =
                            ApiDetails().IMAGE_BASE_URL + commonTextValidations.ReplaceNull(data.optString("store_logo"))
                        storeName = commonTextValidations.ReplaceNull(data.optString("store_name"))
                        aboutUs =
                            commonTextValidations.ReplaceNull(data.optString("store_description"))
                        storePlaceId =
                            commonTextValidations.ReplaceNull(data.optString("store_place_id"))
                        // A missing key leaves the earlier value in place, which is 0.0 on a first
                        // load.
                        if (data.has("latitude")) {
                            latitude = commonTextValidations.ReplaceNull(
                                data.optString("latitude")
                            ).convertToDouble()
                        }
                        if (data.has("longitude")) {
                            longitude = commonTextValidations.ReplaceNull(
                                data.optString("longitude")
                            ).convertToDouble()
                        }

                        // Address and location are joined with ", ". For example, "12 Main St" and
                        // "Springfield" give "12 Main St, Springfield", and the result is ", "
                        // when both are empty.
                        storeAddress =
                            commonTextValidations.ReplaceNull(data.optString("store_address")) + ", " + commonTextValidations.ReplaceNull(
                                data.optString("store_location")
                            )
                        storeTitle = storeName
                        // The share text is the name, a line break, then that joined address.
                        description = storeName + "\n" + storeAddress
                        why_should =
                            CommonClass().decodeToString(
                                commonTextValidations.ReplaceNull(
                                    data.optString(
                                        "store_features",
                                        ""
                                    )
                                )
                            )
                        // Only a non-empty value is wrapped, so "" stays the sign for
                        // setOfferDetails to hide the feature views.
                        if (why_should != "") {
                            why_should = "<html><body>$why_should</body></html>"
                        }
                        store_number =
                            commonTextValidations.ReplaceNull(data.optString("store_phone_number"))

                        users_rating =
                            commonTextValidations.ReplaceNull(data.optString("storeAvgExp"))

                        // getJSONArray throws when a key is missing or is not an array. That ends
                        // the parse in the catch below, leaving the later fields unread.
                        storeImageArray = data.getJSONArray("store_image")
                        storeCategories = data.getJSONArray("storeCategories")

                        storeExps = data.getJSONArray("storeExps")
                        if (storeExps.length() > 0) {

                            for (i in 0 until storeExps.length()) {

                                val jsonData = storeExps.getJSONObject(i)

                                val pojo = CommentPojo()

                                pojo.name = commonTextValidations.ReplaceNull(jsonData.optString("name"))
                                pojo.comments = commonTextValidations.ReplaceNull(jsonData.optString("comments"))
                                pojo.review_created_at = commonTextValidations.ReplaceNull(jsonData.optString("review_created_at"))
                                pojo.rating_overall = commonTextValidations.ReplaceNull(jsonData.optString("rating_overall"))
                                pojo.user_id = commonTextValidations.ReplaceNull(jsonData.optString("user_id"))

                                // When a review's user_id equals the saved "UserID", Send is
                                // disabled and greyed, so that user cannot post again from here.
                                // Nothing in this class enables it again.
                                if (commonTextValidations.ReplaceNull(jsonData.optString("user_id")) == commonTextValidations.GetPrefString(
                                        this,
                                        "UserID"
                                    )
                                ) {
                                    findViewById<Button>(R.id.btn_send).isEnabled = false
                                    findViewById<Button>(R.id.btn_send).isClickable = false

                                    if (findViewById<Button>(R.id.btn_send) != null)
                                        findViewById<Button>(R.id.btn_send).setTextColor(ContextCompat.getColor(findViewById<Button>(R.id.btn_send).context, R.color.bottom_text_color))

                                    if (findViewById<Button>(R.id.btn_send) != null)
                                        findViewById<Button>(R.id.btn_send).setBackgroundColor(ContextCompat.getColor(findViewById<Button>(R.id.btn_send).context, R.color.login_edit_text_bg))
                                }
                                commentList.add(pojo)
                            }
                        }
                        // A non-empty list gets a new CommentAdapter over the same list; an empty
                        // one hides the list view.
                        if (commentList.size > 0) {
                            findViewById<RecyclerView>(R.id.rv_comment).visibility = View.VISIBLE
                            commentAdapter = CommentAdapter(this, commentList)
                            findViewById<RecyclerView>(R.id.rv_comment)?.layoutManager = LinearLayoutManager(this)
                            findViewById<RecyclerView>(R.id.rv_comment)?.adapter = commentAdapter
                        } else {
                            findViewById<RecyclerView>(R.id.rv_comment).visibility = View.GONE
                        }

                    }
                } else {
                    // If the renewal succeeds, the whole chain runs again, and this request is
                    // sent once more.
                    apicall("Update Auth Token", ApiDetails().POST_METHOD)
                }

            } catch (e: Exception) {
                Log.e("Excep", e.message.toString())
                findViewById<NestedScrollView>(R.id.nestedscrollview).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
            }
        } else {
            findViewById<NestedScrollView>(R.id.nestedscrollview).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_progress).visibility = View.GONE
        }
    }

    /**
     * Handles the "Update Exp Detail" response after a comment is posted. Only storeExps is read,
     * and the other store fields keep their earlier values. The comments are cleared only on a 200,
     * so a failed refresh keeps the reviews shown.
     */
    private fun setUpdateExpDetails(values: String) {
        if (values != "") {
            try {
                val jsonObject = JSONObject(values)
                val statuscode = jsonObject.getString("status_code")
                val message = jsonObject.optString("message")

                if (statuscode == "200") {
                    commentList.clear()
                    // Because the store details flag is set here too, a successful refresh alone
                    // also opens the gate in valuesfromServer.
                    flagStoreDetail = true
                    val dataArray = jsonObject.getJSONArray("data")
                    if (dataArray.length() > 0) {
                        val data = dataArray.getJSONObject(0)
                        storeExps = data.getJSONArray("storeExps")
                        if (storeExps.length() > 0) {

                            for (i in 0 until storeExps.length()) {

                                val jsonData = storeExps.getJSONObject(i)

                                val pojo = CommentPojo()

                                pojo.name = commonTextValidations.ReplaceNull(jsonData.optString("name"))
                                pojo.comments = commonTextValidations.ReplaceNull(jsonData.optString("comments"))
                                pojo.review_created_at = commonTextValidations.ReplaceNull(jsonData.optString("review_created_at"))
                                pojo.rating_overall = commonTextValidations.ReplaceNull(jsonData.optString("rating_overall"))

                                // The same own-review check as in setStoreDetails; after a post,
                                // this is the reply that turns Send off.
                                if (commonTextValidations.ReplaceNull(jsonData.optString("user_id")) == commonTextValidations.GetPrefString(
                                        this,
                                        "UserID"
                                    )
                                ) {
                                    findViewById<Button>(R.id.btn_send).isEnabled = false
                                    findViewById<Button>(R.id.btn_send).isClickable = false

                                    if (findViewById<Button>(R.id.btn_send) != null)
                                        findViewById<Button>(R.id.btn_send).setTextColor(
                                            ContextCompat.getColor(
                                                findViewById<Button>(R.id.btn_send).context,
                                                R.color.bottom_text_color
                                            )
                                        )

                                    if (findViewById<Button>(R.id.btn_send) != null)
                                        findViewById<Button>(R.id.btn_send).setBackgroundColor(
                                            ContextCompat.getColor(
                                                findViewById<Button>(R.id.btn_send).context,
                                                R.color.login_edit_text_bg
                                            )
                                        )

                                }

                                commentList.add(pojo)
                            }
                        }

                        if (commentList.size > 0) {
                            findViewById<RecyclerView>(R.id.rv_comment).visibility = View.VISIBLE
                            commentAdapter = CommentAdapter(this, commentList)
                            findViewById<RecyclerView>(R.id.rv_comment)?.layoutManager =
                                LinearLayoutManager(this)
                            findViewById<RecyclerView>(R.id.rv_comment)?.adapter = commentAdapter
                        } else {
                            findViewById<RecyclerView>(R.id.rv_comment).visibility = View.GONE
                        }

                    }
                } else {
                    // A non-200 here asks for a new token. If the renewal succeeds, the full load
                    // restarts, not just this refresh.
                    apicall("Update Auth Token", ApiDetails().POST_METHOD)
                }

            } catch (e: Exception) {
                // A parse error is only logged. No progress view is shown for this refresh, so
                // nothing on screen changes.
                Log.e("Excep", e.message.toString())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
