/*
 * Runs the home screen, which has a banner pager that turns its own pages and a list of deal
 * sections loaded from the server. Loading is a chain. A stored location starts callBannerAPI from
 * init or from a swipe-refresh. The banner reply reaches valuesfromServer and then setBannerImage,
 * which fills StaticVariables.imageList and sends five section requests. Each section reply adds
 * one HomeParentPojo to StaticVariables.homeList. After every reply, setViewVisibility sorts that
 * list by position and redraws it. It can show the no-location text instead, once all six flags
 * are set and the list is still empty. An expired token goes through callTokenGenerateAPI, which
 * stores a new token and starts the banner call again.
 */
package com.peltalio.home

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.quanerio.ApiCall.BackGroundTask
import com.quanerio.ApiCall.GetValuesFromApi
import com.google.android.material.tabs.TabLayout
import com.peltalio.BaseFragment
import com.peltalio.R
import com.peltalio.common.ApiDetails
import com.peltalio.common.CommonClass
import com.peltalio.dashboard.ActivityDashboard
import com.peltalio.utils.StaticVariables
import com.peltalio.utils.extension.getPrefAccessToken
import com.peltalio.utils.extension.getPrefLocation
import com.peltalio.utils.extension.setPrefAccessToken
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.Timer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each BackGroundTask here is given this fragment as its callback. Its reply comes back through
 * valuesfromServer, tagged with the flag string passed when the task was built.
 */
class FragmentHome: BaseFragment(), HomeInterfaces, GetValuesFromApi {
    companion object {
        fun newInstance(): FragmentHome {
            return FragmentHome()
        }
    }

    /**
     * Index of the next banner page the slide runnable will show. When it equals imageList.size it
     * wraps to 0. With 3 banners the runnable shows pages 0, 1 and 2, then finds 3, resets to 0
     * and starts over.
     */
    var currentPage: Int = 0
    internal var current_position: Int = 0
    /**
     * Both are created in init, which onCreateView calls. Fragment lifecycle runs onCreateView
     * before onResume, so they are set before onResume posts the runnable.
     */
    private lateinit var mRunnable: Runnable
    private lateinit var mHandler: Handler
    var timer: Timer? = null
    /**
     * Each flag turns true as soon as its reply arrives, whether that reply worked or not.
     * setViewVisibility needs all six before it shows the no-location text. setBannerImage clears
     * the five section flags before it sends their requests; no method here clears flagBanner.
     */
    var flagBanner = false
    var flagHourlyDeal = false
    var flagDailyDeal = false
    var flagPopularDeal = false
    var flagLatestDeal = false
    var flagTopStore = false

    /**
     * Bound in onCreateView before init runs, because init and every reply handler touch these
     * views.
     */
    lateinit var rv_list: RecyclerView
    lateinit var view_pager: ViewPager
    lateinit var pb_load: ProgressBar
    lateinit var tv_error: TextView
    lateinit var tab_layout: TabLayout
    lateinit var toolbar: Toolbar
    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * imagePagerAdapter is built only in loadBanner, after a successful banner reply.
     * homeParentAdapter is built in init.
     */
    lateinit var imagePagerAdapter: ImagePagerAdapter
    lateinit var homeParentAdapter: HomeParentAdapter
    
    /**
     * The views must be bound before init(), because init shows pb_load and attaches the adapter
     * to rv_list. Any other order would touch an unset lateinit property.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.activity_home, container, false)

        rv_list = view.findViewById(R.id.rv_list)
        view_pager = view.findViewById(R.id.view_pager)
        tab_layout = view.findViewById(R.id.tab_layout)
        toolbar = view.findViewById(R.id.toolbar)
        tv_error = view.findViewById(R.id.tv_error)
        pb_load = view.findViewById(R.id.pb_load)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)

        init()

        swipeRefreshLayout.setOnRefreshListener {
            // A refresh starts a new banner call only when getPrefLocation returns a non-empty
            // value. Otherwise the spinner is stopped here at once, because no reply would come
            // back to stop it.
            if(activity.getPrefLocation() != "") {
                callBannerAPI()
            } else {
                swipeRefreshLayout.isRefreshing = false
            }
        };

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light);


        return view
    }
    
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    fun init() {
        pb_load.visibility = View.VISIBLE
        // The section adapter is built over StaticVariables.homeList. Sections that arrive later
        // are added to that list, and setViewVisibility calls notifyDataSetChanged to show them.
        homeParentAdapter = HomeParentAdapter(activity as ActivityDashboard, StaticVariables.homeList, "home")
        rv_list.layoutManager = LinearLayoutManager(activity as ActivityDashboard)
        rv_list.isNestedScrollingEnabled = false
        rv_list.adapter = homeParentAdapter

        // The no-argument Handler binds to the Looper of the calling thread. onCreateView runs on
        // the main thread, so the slide runnable touches the ViewPager on the UI thread.
        mHandler = Handler()

        // Each run shows currentPage, moves it on by one and schedules itself again. The chain
        // keeps going until onPause removes it.
        mRunnable = Runnable {
            if (currentPage == StaticVariables.imageList.size) {
                currentPage = 0//for start automatic sliding when reach at the end of page
            }
            // The post-increment passes the current value and then advances it. When currentPage
            // is 2, page 2 is shown and currentPage becomes 3.
            view_pager.setCurrentItem(currentPage++, true)//set viewpager to next page

            // The 5000 is a delay in milliseconds, so a new page is shown about every five
            // seconds.
            mHandler.postDelayed(mRunnable, 5000)
        }
        
        // Keeps currentPage in step with manual swipes, so the auto-slide continues with the page
        // after the one the user left.
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // This also fires during the runnable's own smooth scroll. Scrolling from page p gives
            // position p, so currentPage is set to p + 1, the same value the post-increment left.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                currentPage = position + 1
            }

            override fun onPageSelected(position: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        });

        // The first load needs a stored location. Without one, no request is sent and the progress
        // bar set visible above stays on screen.
        if(activity.getPrefLocation() != "") {

            callBannerAPI()
        }
    }

    override fun onResume() {
        super.onResume()
        // Starts the slide chain each time the fragment resumes. onPause removes it, so only one
        // chain runs at a time.
        mHandler.post(mRunnable)
    }

    private fun loadBanner() {
        // A new adapter is built on every successful banner reply. setupWithViewPager with
        // autoRefresh true makes the tab dots follow the pager's adapter and page changes.
        imagePagerAdapter = ImagePagerAdapter(activity as ActivityDashboard, StaticVariables.imageList, "Home")
        view_pager.adapter = imagePagerAdapter
        tab_layout.setupWithViewPager(view_pager, true);
    }

    override fun onClick(type: String, parent_position: Int, child_position: Int) {

    }

    override fun onPause() {
        super.onPause()
        // Without this removal, the next onResume would post a second chain, and pages would turn
        // twice as often.
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Sends the stored access token as the Authorization header and the stored location in the
     * body. The reply is tagged "Banner Image". With no connection, no request is sent: the
     * spinner and loader stop and the network error text is shown.
     */
    fun callBannerAPI() {
        if (commonTextValidations.checkInternetConnection(activity as ActivityDashboard)) {
            val mHeader = JSONObject()
            val mBody = JSONObject()
            // The header object is passed to execute as a JSON string, the third argument, after
            // the URL and the body.
            mHeader.put("Authorization", activity.getPrefAccessToken())
            mBody.put("location", activity.getPrefLocation())

            BackGroundTask(
                activity as ActivityDashboard,
                false, this,
                ApiDetails().POST_METHOD,
                "Banner Image"
            )
                .execute(ApiDetails().GET_BANNER_IMAGE,
                    mBody.toString(), mHeader.toString())
        } else {
            swipeRefreshLayout.isRefreshing = false
            pb_load.visibility = View.GONE
            tv_error.visibility = View.VISIBLE
            tv_error.text = (activity as ActivityDashboard).resources.getString(R.string.network_error)
        }
    }

    /**
     * Requests a new token using the body from CommonClass().SetUserToken, with an empty header
     * string. The reply is tagged "Update Auth Token" and handled in valuesfromServer.
     */
    fun callTokenGenerateAPI() {
        if (commonTextValidations.checkInternetConnection(activity as ActivityDashboard)) {
           val mBody = CommonClass().SetUserToken(activity)

            BackGroundTask(
                activity as ActivityDashboard,
                false, this,
                ApiDetails().POST_METHOD,
                "Update Auth Token"
            )
                .execute(ApiDetails().GENERATE_AUTH_TOKEN, mBody.toString(), ""
                )
        } else {
            pb_load.visibility = View.GONE
            tv_error.visibility = View.VISIBLE
            tv_error.text = (activity as ActivityDashboard).resources.getString(R.string.network_error)
        }
    }

    /**
     * Sends each reply to its handler by the tag it was sent with. A tag that matches no branch
     * does nothing but run the visibility update at the end.
     */
    override fun valuesfromServer(context: Context, values: String, flag: String) {
        when (flag) {
            "Banner Image" -> {
                // The banner reply stops the refresh spinner. The section requests are still in
                // flight at that point.
                swipeRefreshLayout.isRefreshing = false
                setBannerImage(values)
            }
            "Hourly Offers" -> {
                setHourlyDeals(values)
            }
            "Daily Offers" -> {
                setDailyDeals(values)
            }
            "Popular Offers" -> {
                setPopularDeals(values)
            }
            "Latest Offers" -> {
                setLatestDeals(values)
            }
            "Top Stores" -> {
                setTopStores(values)
            }
            "Update Auth Token" -> {
                // A "200" status stores data.token through setPrefAccessToken, then repeats the
                // banner call when a location is stored. Any other status, or a reply that fails
                // to parse, shows the network error text instead.
                try {
                    val mJson = JSONObject(values)
                    val mCode = mJson.getString("status_code")
                    val mMessage = mJson.optString("message")

                    if(mCode == "200") {
                        val mData = mJson.getJSONObject("data")
                        val mAccessToken = mData.optString("token")
                        context.setPrefAccessToken(mAccessToken)
                        if(activity.getPrefLocation() != "") {

                            callBannerAPI()
                        }
                    } else {
                        pb_load.visibility = View.GONE
                        tv_error.visibility = View.VISIBLE
                        tv_error.setText(R.string.network_error)
                    }
                } catch (e: Exception) {
                    pb_load.visibility = View.GONE
                    tv_error.visibility = View.VISIBLE
                    tv_error.setText(R.string.network_error)
                }
            }
        }

        // Runs after every reply, so the list is sorted and redrawn as each section arrives,
        // whatever order the five replies come in.
        setViewVisibility()
    }

    /**
     * Sorting by position fixes the display order as Hourly (1), Daily (2), Popular (3), Latest
     * (4) and Top Stores (5). If Top Stores arrives first and then Daily, the list goes from [5,
     * 2] to [2, 5].
     */
    private fun setViewVisibility() {
        if(StaticVariables.homeList.size > 0) {
            Collections.sort(StaticVariables.homeList, SortArray());

            homeParentAdapter.notifyDataSetChanged()
            toolbar.visibility = View.VISIBLE
            pb_load.visibility = View.GONE
            tv_error.visibility = View.GONE
        } else {
            // While the list is empty, the loader stays until all six replies have arrived. Only
            // then is an empty result shown as the no-location message.
            if(flagBanner && flagDailyDeal && flagHourlyDeal && flagPopularDeal && flagLatestDeal && flagTopStore) {
                noLocation()
            }
        }

    }

    /**
     * Hides the loader and shows the no_location text. It runs for a non-200, non-expired banner
     * status, and for an empty list after all replies.
     */
    fun noLocation() {
        pb_load.visibility = View.GONE
        tv_error.visibility = View.VISIBLE
        tv_error.text = (activity as ActivityDashboard).resources.getString(R.string.no_location)
    }

    /**
     * Builds the "Hourly Deals" section at position 1. An item with no offer_image array keeps the
     * default image, as one with an empty array does.
     */
    fun setHourlyDeals(values: String) {
        // The flag is set before parsing, so an empty or broken reply still counts as arrived for
        // setViewVisibility.
        flagHourlyDeal = true
        if(values != "") {
            try {
                // getString throws when status_code is missing. The catch then drops the section,
                // but the flag is already set.
                val mJson = JSONObject(values)
                val mCode = mJson.getString("status_code")
                val mMessage = mJson.optString("message")

                if(mCode == "200") {
                    val mData = mJson.getJSONArray("data")

                    // An empty data array adds no section at all, rather than a header with no
                    // items.
                    if(mData.length() > 0) {
                        var menuListParent = HomeParentPojo()
                        var homeChildList = ArrayList<HomeChildPojo>()
                        menuListParent.headerName = "Hourly Deals"
                        menuListParent.position = 1
                        for(i in 0 until mData.length()) {
                            val jsonObj = mData.getJSONObject(i)
                            val pojo = HomeChildPojo()

                            // optJSONArray gives null when the key is missing or is not an array.
                            // The empty JSONArray fallback makes both cases skip the image. Only
                            // the first entry is used.
                            val offerImage = jsonObj.optJSONArray("offer_image") ?: JSONArray()
                            if(offerImage.length() > 0) {
                                pojo.images =
                                    ApiDetails().IMAGE_BASE_URL + commonTextValidations.ReplaceNull(
                                        offerImage.getString(0)
                                    )
                            }
                            pojo.name = commonTextValidations
                                .ReplaceNull(jsonObj.optString("offer_title"))
                            pojo.id = commonTextValidations
                                .ReplaceNull(jsonObj.optString("offer_id"))
                            pojo.location = commonTextValidations
                                .ReplaceNull(jsonObj.optString("store_name"))
                            pojo.rating = commonTextValidations
                                .ReplaceNull(jsonObj.optString("storeAvgExp"))
                            pojo.type = "Hourly Deals"

                            homeChildList.add(pojo)
                        }

                        menuListParent.subMenuList = homeChildList
                        StaticVariables.homeList.add(menuListParent)
                    }


                }
            } catch (e: Exception) {
               e.printStackTrace()
            }

        }
    }

    /**
     * Builds the "Daily Deals" section at position 2 in the same way as the hourly one. Each item
     * also takes offer_start_date and offer_end_date as start and end times. A failure is logged
     * under the "Error in daily offers" tag.
     */
    fun setDailyDeals(values: String) {
        flagDailyDeal = true
        if(values != "") {
            try {
                val mJson = JSONObject(values)
                val mCode = mJson.getString("status_code")
                val mMessage = mJson.optString("message")

                if(mCode == "200") {
                    val mData = mJson.getJSONArray("data")

                    if(mData.length() > 0) {
                        var menuListParent = HomeParentPojo()
                        var homeChildList = ArrayList<HomeChildPojo>()
                        menuListParent.headerName = "Daily Deals"
                        menuListParent.position = 2
                        for(i in 0 until mData.length()) {
                            val jsonObj = mData.getJSONObject(i)
                            val pojo = HomeChildPojo()

                            // A missing or non-array offer_image leaves pojo.images unset, the
                            // same as an empty array.
                            val offerImage = jsonObj.optJSONArray("offer_image") ?: JSONArray()
                            if(offerImage.length() > 0) {
                                pojo.images =
                                    ApiDetails().IMAGE_BASE_URL + commonTextValidations.ReplaceNull(
                                        offerImage.getString(0)
                                    )
                            }
                            pojo.name = commonTextValidations
                                .ReplaceNull(jsonObj.optString("offer_title"))
                            pojo.id = commonTextValidations
                                .ReplaceNull(jsonObj.optString("offer_id"))
                            pojo.location = commonTextValidations
                                .ReplaceNull(jsonObj.optString("store_name"))
                            pojo.starttime = commonTextValidations
                                .ReplaceNull(jsonObj.optString("offer_start_date"))
                            pojo.endtime = commonTextValidations
                                .ReplaceNull(jsonObj.optString("offer_end_date"))
                            pojo.rating = commonTextValidations
                                .ReplaceNull(jsonObj.optString("storeAvgExp"))
                            pojo.type = "Daily Deals"

                            homeChildList.add(pojo)
                        }

                        menuListParent.subMenuList = homeChildList
                        StaticVariables.homeList.add(menuListParent)
                    }


                }
            } catch (e: Exception) {
                Log.e("Error in daily offers", e.message)
            }

        }
    }

    /**
     * Builds the "Popular Offers" section at position 3. It reads the same item fields as the
     * hourly section, and failures are logged under their own tag.
     */
    fun setPopularDeals(values: String) {
        flagPopularDeal = true
        if(values != "") {
            try {
                val mJson = JSONObject(values)
                val mCode = mJson.getString("status_code")
                val mMessage = mJson.optString("message")

                if(mCode == "200") {
                    val mData = mJson.getJSONArray("data")

                    if(mData.length() > 0) {
                        var menuListParent = HomeParentPojo()
                        var homeChildList = ArrayList<HomeChildPojo>()
                        menuListParent.headerName = "Popular Offers"
                        menuListParent.position = 3
                        for(i in 0 until mData.length()) {
                            val jsonObj = mData.getJSONObject(i)
                            val pojo = HomeChildPojo()

                            val offerImage = jsonObj.optJSONArray("offer_image") ?: JSONArray()
                            if(offerImage.length() > 0) {
                                pojo.images =
                                    ApiDetails().IMAGE_BASE_URL + commonTextValidations.ReplaceNull(
                                        offerImage.getString(0)
                                    )
                            }
                            pojo.name = commonTextValidations
                                .ReplaceNull(jsonObj.optString("offer_title"))
                            pojo.id = commonTextValidations
                                .ReplaceNull(jsonObj.optString("offer_id"))
                            pojo.location = commonTextValidations
                                .ReplaceNull(jsonObj.optString("store_name"))
                            pojo.rating = commonTextValidations
                                .ReplaceNull(jsonObj.optString("storeAvgExp"))
                            pojo.type = "Popular Offers"

                            homeChildList.add(pojo)
                        }

                        menuListParent.subMenuList = homeChildList
                        StaticVariables.homeList.add(menuListParent)
                    }


                }
            } catch (e: Exception) {
                Log.e("Error in popular offers", e.message)
            }

        }
    }

    /**
     * Builds the "Latest Offers" section at position 4 with the same fields as the hourly section.
     * The flag is set first, so a failed reply still counts toward the no-location check.
     */
    fun setLatestDeals(values: String) {
        flagLatestDeal = true
        if(values != "") {
            try {
                val mJson = JSONObject(values)
                val mCode = mJson.getString("status_code")
                val mMessage = mJson.optString("message")

                if(mCode == "200") {
                    val mData = mJson.getJSONArray("data")

                    if(mData.length() > 0) {
                        var menuListParent = HomeParentPojo()
                        var homeChildList = ArrayList<HomeChildPojo>()
                        menuListParent.headerName = "Latest Offers"
                        menuListParent.position = 4
                        for(i in 0 until mData.length()) {
                            val jsonObj = mData.getJSONObject(i)
                            val pojo = HomeChildPojo()

                            val offerImage = jsonObj.optJSONArray("offer_image") ?: JSONArray()
                            if(offerImage.length() > 0) {
                                pojo.images =
                                    ApiDetails().IMAGE_BASE_URL + commonTextValidations.ReplaceNull(
                                        offerImage.getString(0)
                                    )
                            }
                            pojo.name = commonTextValidations
                                .ReplaceNull(jsonObj.optString("offer_title"))
                            pojo.id = commonTextValidations
                                .ReplaceNull(jsonObj.optString("offer_id"))
                            pojo.location = commonTextValidations
                                .ReplaceNull(jsonObj.optString("store_name"))
                            pojo.rating = commonTextValidations
                                .ReplaceNull(jsonObj.optString("storeAvgExp"))
                            pojo.type = "Latest Offers"

                            homeChildList.add(pojo)
                        }

                        menuListParent.subMenuList = homeChildList
                        StaticVariables.homeList.add(menuListParent)
                    }


                }
            } catch (e: Exception) {
                Log.e("Error in latest deals", e.message)
            }

        }
    }

    /**
     * Builds the "Top Stores" section at position 5. Its items describe stores, with an offer id
     * and active state kept beside the store id. Any exception drops the section, and the flag
     * stays set.
     */
    fun setTopStores(values: String) {
        flagTopStore = true
        if(values != "") {
            try {
                val mJson = JSONObject(values)
                val mCode = mJson.getString("status_code")
                val mMessage = mJson.optString("message")

                if(mCode == "200") {
                    val mData = mJson.getJSONArray("data")

                    if(mData.length() > 0) {
                        var menuListParent = HomeParentPojo()
                        var homeChildList = ArrayList<HomeChildPojo>()
                        menuListParent.headerName = "Top Stores"
                        menuListParent.position = 5
                        for(i in 0 until mData.length()) {
                            val jsonObj = mData.getJSONObject(i)
                            val pojo = HomeChildPojo()


                            pojo.name = commonTextValidations
                                .ReplaceNull(jsonObj.optString("store_name"))
                            pojo.id = commonTextValidations
                                .ReplaceNull(jsonObj.optString("store_id"))
                            pojo.offerid = commonTextValidations
                                .ReplaceNull(jsonObj.optString("offer_id"))
                            // Joins the address and the location with a comma and a space. Values
                            // "A" and "B" give "A, B".
                            pojo.location = commonTextValidations
                                .ReplaceNull(jsonObj.optString("store_address")) +", "+commonTextValidations
                                .ReplaceNull(jsonObj.optString("store_location"))
                            pojo.rating = commonTextValidations
                                .ReplaceNull(jsonObj.optString("storeAvgExp"))
                            pojo.offer_is_active = commonTextValidations
                                .ReplaceNull(jsonObj.optString("offer_is_active"))
                            pojo.type = "Top Stores"
                            // Unlike the offer sections, the image is always set here: base URL
                            // plus store_logo, even when the logo value is empty.
                            pojo.images = ApiDetails().IMAGE_BASE_URL + commonTextValidations.ReplaceNull(jsonObj.optString("store_logo"))

                            homeChildList.add(pojo)
                        }

                        menuListParent.subMenuList = homeChildList
                        StaticVariables.homeList.add(menuListParent)
                    }


                }
            } catch (e: Exception) {

            }

        }
    }

    /**
     * Handles the banner response, which also starts the rest of the screen. On status "200" it
     * rebuilds the banner list, clears the section list and fires the five section requests. An
     * expired token goes to token regeneration, which calls this chain again once a new token is
     * stored; any other status shows the no-location text, and a failed reply the network error.
     */
    fun setBannerImage(values: String) {
        // Set on every banner reply, including failed ones, because setViewVisibility checks it
        // together with the five section flags.
        flagBanner = true
        if(values != "") {
            try {
                val mJson = JSONObject(values)
                val mCode = mJson.getString("status_code")
                val mMessage = mJson.optString("message")

                if(mCode == "200") {
                    val mData = mJson.getJSONArray("data")
                    // Cleared before the new banners are added, so a refresh replaces the pager
                    // contents rather than adding to them.
                    StaticVariables.imageList.clear()
                    for(i in 0 until mData.length()) {
                        val pojo = ImagePojo()
                        val jsonOBj = mData.getJSONObject(i)
                        pojo.id = commonTextValidations
                            .ReplaceNull(jsonOBj.optString("banner_id"))
                        pojo.image_url =
                            ApiDetails().IMAGE_BASE_URL + commonTextValidations.ReplaceNull(
                                jsonOBj.optString("banner_lg_image")
                            )
                        // optString on an array value returns the array's JSON text. Stripping
                        // brackets, quotes and backslashes turns that text into a plain path. For
                        // example, ["a\/b.jpg"] becomes a/b.jpg after the base URL.
                        pojo.image_url = pojo.image_url.replace("[", "")
                            .replace("]", "")
                            .replace("\"", "")
                            .replace("\\", "");
                        pojo.offer_id = commonTextValidations
                            .ReplaceNull(jsonOBj.optString("offer_id"))
                        pojo.store_id = commonTextValidations
                            .ReplaceNull(jsonOBj.optString("store_id"))

                        StaticVariables.imageList.add(pojo)
                    }

                    // Runs after the loop, so the new adapter is built over the complete banner
                    // list.
                    loadBanner()

                    // Cleared, with the section flags, before the five requests go out, so each
                    // response appends a fresh section, a refresh never shows a section twice and
                    // the no-location text waits for the new replies.
                    StaticVariables.homeList.clear()
                    flagHourlyDeal = false; flagDailyDeal = false; flagPopularDeal = false; flagLatestDeal = false; flagTopStore = false
                    // One header and body, with the current token and location, are shared by all
                    // five section requests.
                    val mHeader = JSONObject()
                    val mBody = JSONObject()
                    mHeader.put("Authorization", activity.getPrefAccessToken())
                    mBody.put("location", activity.getPrefLocation())

                    // The five requests are sent one after another without waiting. Their replies
                    // can arrive in any order, and each is sent to its setter by its tag.
                    BackGroundTask(activity as ActivityDashboard,
                        false, this,
                        ApiDetails().POST_METHOD, "Hourly Offers")
                        .execute(ApiDetails().GET_HOURLY_OFFERS,
                            mBody.toString(), mHeader.toString())

                    BackGroundTask(activity as ActivityDashboard,
                        false, this,
                        ApiDetails().POST_METHOD,
                        "Daily Offers")
                        .execute(ApiDetails().GET_DAILY_OFFERS,
                            mBody.toString(), mHeader.toString())

                    BackGroundTask(activity as ActivityDashboard,
                        false, this,
                        ApiDetails().POST_METHOD,
                        "Popular Offers")
                        .execute(ApiDetails().GET_POPULAR_OFFERS,
                            mBody.toString(), mHeader.toString())

                    BackGroundTask(activity as ActivityDashboard,
                        false, this,
                        ApiDetails().POST_METHOD,
                        "Latest Offers")
                        .execute(ApiDetails().GET_LATEST_OFFERS,
                            mBody.toString(), mHeader.toString())

                    BackGroundTask(activity as ActivityDashboard,
                        false, this,
                        ApiDetails().POST_METHOD,
                        "Top Stores")
                        .execute(ApiDetails().GET_TOP_STORES,
                            mBody.toString(), mHeader.toString())
                } else if (mMessage.equals("Token Expired!", true)) {
                    // An expired token is renewed. Once a new token is stored, the banner call is
                    // repeated.
                    callTokenGenerateAPI()
                } else {
                    noLocation()
                }

            } catch (e: Exception) {
                // A reply that is not valid JSON, or has no status_code or data, ends here with
                // the network error text.
                pb_load.visibility = View.GONE
                tv_error.visibility = View.VISIBLE
                tv_error.setText(R.string.network_error)
            }

        } else {
            // An empty banner reply is treated as a network failure.
            pb_load.visibility = View.GONE
            tv_error.visibility = View.VISIBLE
            tv_error.setText(R.string.network_error)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call does nothing when timer is null.
        timer?.cancel()
    }

    /**
     * Orders sections by ascending position. Collections.sort is stable, so sections with equal
     * positions keep their arrival order.
     */
    private inner class SortArray : Comparator<HomeParentPojo> {

        override fun compare(o1: HomeParentPojo, o2: HomeParentPojo): Int {

            return o1.position.compareTo(o2.position)
        }
    }
}
