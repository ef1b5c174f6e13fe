/*
 * Shows one section of offers or stores, chosen by the launching intent's "type" extra, as a
 * scrolling list fetched from the server. init reads the extras and calls apiCall with the type as
 * the request name; apiCall picks the endpoint that matches that type and starts a BackGroundTask
 * with this activity as its listener. Results come back into valuesfromServer, which picks a
 * parser by its flag; the flag names it checks are the same seven type names apiCall sends. Each
 * parser appends HomeChildPojo rows to the shared searchList and attaches a new ViewallAdapter.
 * Tapping a row comes back through onClick, which opens store or offer details depending on the
 * row's type tag.
 */
package com.peltalio.viewall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.quanerio.ApiCall.BackGroundTask
import com.quanerio.ApiCall.GetValuesFromApi
import com.peltalio.BaseActivity
import com.peltalio.R
import com.peltalio.common.ApiDetails
import com.peltalio.common.CommonClass
import com.peltalio.home.HomeChildPojo
import com.peltalio.offerdetails.activity.ActivityOfferDetails
import com.peltalio.storedetail.activity.ActivityStoreDetails
import com.peltalio.utils.extension.getPrefAccessToken
import com.peltalio.utils.extension.getPrefLocation
import kotlinx.android.synthetic.main.activity_viewall.*
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the list screen, as the adapter's click callback (ViewAllInterfaces) and as the receiver
 * of server responses (GetValuesFromApi), so the same instance is passed to both ViewallAdapter
 * and BackGroundTask.
 */
class ActivityViewAll : BaseActivity(), ViewAllInterfaces, GetValuesFromApi {
    /**
     * Rows shared by every parser; they only append to it and nothing here clears it, so every
     * adapter built below shows the whole list.
     */
    var searchList: ArrayList<HomeChildPojo> = ArrayList()
    lateinit var viewallAdapter: ViewallAdapter
    /**
     * Section name taken from the intent; it is both the screen title and the key that picks the
     * endpoint in apiCall.
     */
    var type=""
    /**
     * Id from the intent's "id" extra, used only by setRelatedDeals to leave that offer out of the
     * list.
     */
    var currentid=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_viewall)
        init()
    }

    private fun init() {
        // The intent must carry both "type" and "id" extras; if either is missing, the !! throws
        // and the screen fails to open.
        type =intent.getStringExtra("type")!!
        currentid =intent.getStringExtra("id")!!
        tv_title.text=type
        // Passing type as apiName is what makes the apiName==type check in apiCall pass on this
        // first load.
        apiCall(type,ApiDetails().POST_METHOD)
        iv_back.setOnClickListener(Onclick())
    }

    /**
     * Builds and starts one request. The "Update Auth Token" name (matched ignoring case) posts
     * the user token to GENERATE_AUTH_TOKEN with an empty header. Any other name sends the access
     * token as the Authorization header and the stored location in the body. It sends a request
     * only when the name equals the current type and that type is one of the seven sections listed
     * below; any other name sends nothing. With no connection, no request is made and the list is
     * hidden.
     */
    fun apiCall(apiName: String,apiType:String) {
        if (commonTextValidations.checkInternetConnection(this)) {
            val body=JSONObject()
            val header = JSONObject()
            // The request name given here is also given to valuesfromServer as its flag when this
            // activity receives the response.
            val backGroundTask = BackGroundTask(this, false, this,apiType, apiName)
            if (apiName.equals("Update Auth Token", true)) {
                val tokenBody = CommonClass().SetUserToken(this)
                backGroundTask.execute(ApiDetails().GENERATE_AUTH_TOKEN, tokenBody.toString(), "")
            } else {
                header.put("Authorization",getPrefAccessToken())
                body.put("location",getPrefLocation())
                // Guards against a name that is not this screen's section, in which case nothing
                // is sent.
                if (apiName==type) {
                    if (type == "Hourly Deals") {
                        backGroundTask.execute(ApiDetails().GET_HOURLY_OFFERS,body.toString(),header.toString())
                    } else if (type == "Daily Deals") {
                        backGroundTask.execute(ApiDetails().GET_DAILY_OFFERS,body.toString(),header.toString())
                    } else if (type == "Popular Offers") {
                        backGroundTask.execute(ApiDetails().GET_POPULAR_OFFERS,body.toString(),header.toString())
                    } else if (type == "Latest Offers") {
                        backGroundTask.execute(ApiDetails().GET_LATEST_OFFERS,body.toString(),header.toString())
                    } else if (type == "Top Stores") {
                        backGroundTask.execute(ApiDetails().GET_TOP_STORES,body.toString(),header.toString())
                    } else if (type == "Related Offers") {
                        // Related offers share the latest-offers endpoint; the current offer is
                        // dropped later in setRelatedDeals.
                        backGroundTask.execute(ApiDetails().GET_LATEST_OFFERS,body.toString(),header.toString())
                    } else if (type == "Offers") {
                        // org.json's put removes the key when the value is null, so a missing
                        // "category_id" extra sends a body with only the location.
                        body.put("category_id",intent.getStringExtra("category_id"))
                        backGroundTask.execute(ApiDetails().GET_OFFER_CATEGORIES,body.toString(),header.toString())
                    }
                }
            }

        } else {
            // The list is hidden but no message is shown in this case.
            rv_list.visibility = View.GONE
        }
        Log.e("Sear size", searchList.size.toString())
    }

    override fun onBackPressed() {
        super.onBackPressed()
        CommonClass().EndActivityAnimation(this)
    }

    /**
     * Routes a response to its parser by exact, case-sensitive flag match; a flag matching none of
     * the seven names is ignored.
     */
    override fun valuesfromServer(context: Context, values: String, flag: String) {
        if (flag.equals("Hourly Deals")) {
            setHourlyDeals(values)
        }  else if (flag.equals("Daily Deals")) {
            setDailyDeals(values)
        } else if (flag.equals("Popular Offers")) {
            setPopularDeals(values)
        } else if (flag.equals("Latest Offers")) {
            setLatestDeals(values)
        } else if (flag.equals("Top Stores")) {
            setTopStores(values)
        } else if (flag.equals("Related Offers")) {
            setRelatedDeals(values)
        } else if (flag.equals("Offers")) {
            setCategory(values)
        }
    }
    /**
     * Parses the hourly response: a "status_code" of "200" and a "data" array of offers. Each
     * offer becomes a row with title, id, store name and rating. An empty response string is
     * skipped. If the status is not "200", no rows are added, but the adapter is still rebuilt on
     * the list as it stands. A parse error stops the loop; rows added before it stay in
     * searchList, but no new adapter is attached.
     */
    fun setHourlyDeals(values: String) {
        if (values != "") {
            try {
                val jObjt = JSONObject(values)
                val status = jObjt.getString("status_code")
                val message = jObjt.optString("message")
                if (status == "200") {
                    val jarray = jObjt.getJSONArray("data")
                    if (jarray.length() > 0) {
                        for (i in 0 until jarray.length()) {
                            val json = jarray.getJSONObject(i)
                            val home_pojo = HomeChildPojo()
                            // An item with no offer_image array is read as one with an empty
                            // array.
                            val offerImage = json.optJSONArray("offer_image") ?: JSONArray()
                            if(offerImage.length()>0)
                                // Only the first image is used; for offer_image ["a.jpg","b.jpg"]
                                // the row gets IMAGE_BASE_URL + "a.jpg", and an empty array leaves
                                // images unset.
                                home_pojo.images = ApiDetails().IMAGE_BASE_URL + commonTextValidations.ReplaceNull(offerImage.getString(0))
                            home_pojo.name= commonTextValidations.ReplaceNull(json.optString("offer_title"))
                            home_pojo.id= commonTextValidations.ReplaceNull(json.optString("offer_id"))
                            home_pojo.location= commonTextValidations.ReplaceNull(json.optString("store_name"))
                            home_pojo.rating= commonTextValidations.ReplaceNull(json.optString("storeAvgExp"))
                            // The type tag is what onClick reads to choose between store and offer
                            // details.
                            home_pojo.type="Hourly Deals"
                            searchList.add(home_pojo)
                        }
                    }
                }
                // A new adapter and layout manager are made on every response rather than
                // notifying the old adapter.
                viewallAdapter = ViewallAdapter(this,this, searchList)
                rv_list.layoutManager = LinearLayoutManager(this)
                rv_list.adapter = viewallAdapter

            } catch (ex: Exception) {
                // This parser prints the stack trace; the other parsers drop the exception
                // silently.
                ex.printStackTrace()

            }

        }

    }
    /**
     * Same parsing as setHourlyDeals, but it also copies the offer start and end dates into each
     * row and logs nothing when parsing fails.
     */
    fun setDailyDeals(values: String) {
        if (values != "") {
            try {
                val jObjt = JSONObject(values)
                val status = jObjt.getString("status_code")
                val message = jObjt.optString("message")
                if (status == "200") {
                    val jarray = jObjt.getJSONArray("data")
                    if (jarray.length() > 0) {
                        for (i in 0 until jarray.length()) {
                            val json = jarray.getJSONObject(i)
                            val home_pojo = HomeChildPojo()
                            val offerImage = json.optJSONArray("offer_image") ?: JSONArray()
                            if(offerImage.length()>0)
                                home_pojo.images = ApiDetails().IMAGE_BASE_URL + commonTextValidations.ReplaceNull(offerImage.getString(0))

                            home_pojo.name= commonTextValidations.ReplaceNull(json.optString("offer_title"))
                            home_pojo.id= commonTextValidations.ReplaceNull(json.optString("offer_id"))
                            home_pojo.location= commonTextValidations.ReplaceNull(json.optString("store_name"))
                            // Daily deals is the only section that fills starttime and endtime.
                            home_pojo.starttime= commonTextValidations.ReplaceNull(json.optString("offer_start_date"))
                            home_pojo.endtime= commonTextValidations.ReplaceNull(json.optString("offer_end_date"))
                            home_pojo.rating= commonTextValidations.ReplaceNull(json.optString("storeAvgExp"))
                            home_pojo.type="Daily Deals"
                            searchList.add(home_pojo)
                        }
                    }
                }
                viewallAdapter = ViewallAdapter(this,this, searchList)
                rv_list.layoutManager = LinearLayoutManager(this)
                rv_list.adapter = viewallAdapter

            } catch (ex: Exception) {

            }

        }

    }
    /**
     * Same steps as setHourlyDeals for the popular-offers response, with rows tagged "Popular
     * Offers" and errors dropped silently.
     */
    fun setPopularDeals(values: String) {
        if (values != "") {
            try {
                val jObjt = JSONObject(values)
                val status = jObjt.getString("status_code")
                val message = jObjt.optString("message")
                if (status == "200") {
                    val jarray = jObjt.getJSONArray("data")
                    if (jarray.length() > 0) {
                        for (i in 0 until jarray.length()) {
                            val json = jarray.getJSONObject(i)
                            val home_pojo = HomeChildPojo()
                            val offerImage = json.optJSONArray("offer_image") ?: JSONArray()
                            if(offerImage.length()>0)
                                home_pojo.images = ApiDetails().IMAGE_BASE_URL + commonTextValidations.ReplaceNull(offerImage.getString(0))

                            home_pojo.name= commonTextValidations.ReplaceNull(json.optString("offer_title"))
                            home_pojo.id= commonTextValidations.ReplaceNull(json.optString("offer_id"))
                            home_pojo.location= commonTextValidations.ReplaceNull(json.optString("store_name"))
                            home_pojo.rating= commonTextValidations.ReplaceNull(json.optString("storeAvgExp"))
                            home_pojo.type="Popular Offers"
                            searchList.add(home_pojo)
                        }
                    }
                }
                viewallAdapter = ViewallAdapter(this,this, searchList)
                rv_list.layoutManager = LinearLayoutManager(this)
                rv_list.adapter = viewallAdapter

            } catch (ex: Exception) {

            }

        }

    }
    /**
     * Same steps as setHourlyDeals for the latest-offers response, with rows tagged "Latest
     * Offers" and errors dropped silently.
     */
    fun setLatestDeals(values: String) {
        if (values != "") {
            try {
                val jObjt = JSONObject(values)
                val status = jObjt.getString("status_code")
                val message = jObjt.optString("message")
                if (status == "200") {
                    val jarray = jObjt.getJSONArray("data")
                    if (jarray.length() > 0) {
                        for (i in 0 until jarray.length()) {

                                val json = jarray.getJSONObject(i)
                                val home_pojo = HomeChildPojo()
                                val offerImage = json.optJSONArray("offer_image") ?: JSONArray()
                            if(offerImage.length()>0)
                                home_pojo.images = ApiDetails().IMAGE_BASE_URL + commonTextValidations.ReplaceNull(offerImage.getString(0))
                                home_pojo.name= commonTextValidations.ReplaceNull(json.optString("offer_title"))
                                home_pojo.id= commonTextValidations.ReplaceNull(json.optString("offer_id"))
                                home_pojo.location= commonTextValidations.ReplaceNull(json.optString("store_name"))
                                home_pojo.rating= commonTextValidations.ReplaceNull(json.optString("storeAvgExp"))
                                home_pojo.type="Latest Offers"

                                searchList.add(home_pojo)
                            }
                    }
                }
                viewallAdapter = ViewallAdapter(this,this, searchList)
                rv_list.layoutManager = LinearLayoutManager(this)
                rv_list.adapter = viewallAdapter

            } catch (ex: Exception) {

            }

        }

    }
    /**
     * Parses the latest-offers response for the related section and leaves out the offer whose id
     * equals currentid. For example, with currentid "42" and offer ids "41", "42", "43", only 41
     * and 43 are added. Rows are tagged "Latest Offers", so a tap opens offer details.
     */
    fun setRelatedDeals(values: String) {
        if (values != "") {
            try {
                val jObjt = JSONObject(values)
                val status = jObjt.getString("status_code")
                val message = jObjt.optString("message")
                if (status == "200") {
                    val jarray = jObjt.getJSONArray("data")
                    if (jarray.length() > 0) {
                        for (i in 0 until jarray.length()) {
                            val json = jarray.getJSONObject(i)
                            val home_pojo = HomeChildPojo()
                            val offerImage = json.optJSONArray("offer_image") ?: JSONArray()
                            if(offerImage.length()>0)
                                home_pojo.images = ApiDetails().IMAGE_BASE_URL + commonTextValidations.ReplaceNull(offerImage.getString(0))
                            home_pojo.name= commonTextValidations.ReplaceNull(json.optString("offer_title"))
                            home_pojo.id= commonTextValidations.ReplaceNull(json.optString("offer_id"))
                            home_pojo.location= commonTextValidations.ReplaceNull(json.optString("store_name"))
                            home_pojo.rating= commonTextValidations.ReplaceNull(json.optString("storeAvgExp"))
                            home_pojo.type="Latest Offers"
                            // Logs the raw offer id and currentid joined by a comma.
                            Log.e("deals left",commonTextValidations.ReplaceNull(json.optString("offer_id")+","+currentid))
                            // leave out the offer this screen was opened from
                            if(commonTextValidations.ReplaceNull(json.optString("offer_id"))!=currentid)
                                searchList.add(home_pojo)
                        }
                    }
                }
                viewallAdapter = ViewallAdapter(this,this, searchList)
                rv_list.layoutManager = LinearLayoutManager(this)
                rv_list.adapter = viewallAdapter

            } catch (ex: Exception) {

            }

        }

    }
    /**
     * Parses a list of stores instead of offers. The id comes from store_id, the image from
     * store_logo and the location from address and area. For example, store_address "12 Main St"
     * and store_location "Central" give "12 Main St, Central".
     */
    fun setTopStores(values: String) {
        if (values != "") {
            try {
                val jObjt = JSONObject(values)
                val status = jObjt.getString("status_code")
                val message = jObjt.optString("message")
                if (status == "200") {
                    val jarray = jObjt.getJSONArray("data")
                    if (jarray.length() > 0) {
                        for (i in 0 until jarray.length()) {
                            val json = jarray.getJSONObject(i)
                            val home_pojo = HomeChildPojo()
                            home_pojo.name= commonTextValidations.ReplaceNull(json.optString("store_name"))
                            // This id is sent to the store details screen as "Storeid" when the
                            // row is tapped.
                            home_pojo.id= commonTextValidations.ReplaceNull(json.optString("store_id"))
                            home_pojo.location= commonTextValidations.ReplaceNull(json.optString("store_address"))+", "+ commonTextValidations.ReplaceNull(json.optString("store_location"))
                            home_pojo.rating= commonTextValidations.ReplaceNull(json.optString("storeAvgExp"))
                            home_pojo.type="Top Stores"
                            // Unlike the offer parsers, the image is always set here, even when
                            // store_logo is empty.
                            home_pojo.images=ApiDetails().IMAGE_BASE_URL+ commonTextValidations.ReplaceNull(json.optString("store_logo"))
                            searchList.add(home_pojo)
                        }
                    }
                }
                viewallAdapter = ViewallAdapter(this,this, searchList)
                rv_list.layoutManager = LinearLayoutManager(this)
                rv_list.adapter = viewallAdapter

            } catch (ex: Exception) {

            }

        }

    }
    /**
     * Parses offers in one category but fills rows from store fields, keeping offer_id as the row
     * id. It is the only parser with an empty state. A non-empty data array attaches the adapter
     * and hides the error text. An empty array or any parse error hides the list and shows "No
     * Offers Found!". A status other than "200" changes nothing on screen.
     */
    fun setCategory(values: String) {
        if (values != "") {
            try {
                val jObjt = JSONObject(values)
                val status = jObjt.getString("status_code")
                val message = jObjt.optString("message")
                if (status == "200") {
                    val jarray = jObjt.getJSONArray("data")
                    if (jarray.length() > 0) {
                        for (i in 0 until jarray.length()) {
                            val json = jarray.getJSONObject(i)
                            val home_pojo = HomeChildPojo()
                            home_pojo.name= commonTextValidations.ReplaceNull(json.optString("store_name"))
                            // The offer id, not a store id, so a tap on an "Offers" row opens
                            // offer details.
                            home_pojo.id= commonTextValidations.ReplaceNull(json.optString("offer_id"))
                            home_pojo.location= commonTextValidations.ReplaceNull(json.optString("store_address"))+", "+ commonTextValidations.ReplaceNull(json.optString("store_location"))
                            home_pojo.rating= commonTextValidations.ReplaceNull(json.optString("storeAvgExp"))
                            home_pojo.type="Offers"
                            home_pojo.images=ApiDetails().IMAGE_BASE_URL+ commonTextValidations.ReplaceNull(json.optString("store_logo"))
                            searchList.add(home_pojo)
                        }
                        // Here the adapter is attached only when rows were parsed, unlike the
                        // other parsers, which attach it for any parsed response.
                        viewallAdapter = ViewallAdapter(this,this, searchList)
                        rv_list.layoutManager = LinearLayoutManager(this)
                        rv_list.adapter = viewallAdapter
                        tv_error.visibility=View.GONE
                    }else{
                        tv_error.text="No Offers Found!"
                        rv_list.visibility=View.GONE
                        tv_error.visibility=View.VISIBLE
                    }
                }
            } catch (ex: Exception) {
                tv_error.text="No Offers Found!"
                rv_list.visibility=View.GONE
                tv_error.visibility=View.VISIBLE
            }

        }

    }
    /**
     * Called by the adapter when a row is tapped. Only rows whose own type tag is "Top Stores"
     * (matched ignoring case) open ActivityStoreDetails with "Storeid"; every other row, including
     * "Offers", opens ActivityOfferDetails with "Offerid".
     */
    override fun onClick(type: String, childPojo: HomeChildPojo) {
        if (childPojo.type.equals("Top Stores", true))
        {
            val intent=Intent(this,ActivityStoreDetails::class.java)
            intent.putExtra("Storeid",childPojo.id)
            startActivity(intent)
            CommonClass().StartActivityAnimation(this)
        }else
        {
            val intent=Intent(this,ActivityOfferDetails::class.java)
            intent.putExtra("Offerid",childPojo.id)
            startActivity(intent)
            CommonClass().StartActivityAnimation(this)
        }
    }
    /**
     * Click listener for the toolbar; as an inner class it can reach iv_back and onBackPressed.
     * Only the back icon is handled, and clicks on any other view do nothing.
     */
    inner class Onclick : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v) {
                iv_back -> {
                    onBackPressed()
                }
            }
        }

    }
}
