/*
 * Drives the dashboard against the backend AppHost starts. Each test installs the app, opens
 * ActivityDashboard and runs the main looper until the feed or the error text reflects the
 * replies. Replies are shaped by the stored location, a stale access token, serverAnswers for
 * canned or failing endpoints, or offline(). The last tests bind HomeChildAdapter and
 * HomeParentAdapter directly on a plain Activity, with no network.
 */
package com.peltalio

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.peltalio.dashboard.ActivityDashboard
import com.peltalio.home.HomeChildAdapter
import com.peltalio.home.HomeChildPojo
import com.peltalio.home.HomeParentAdapter
import com.peltalio.home.HomeParentPojo
import com.peltalio.home.ImageViewSlider
import com.peltalio.offerdetails.activity.ActivityOfferDetails
import com.peltalio.storedetail.activity.ActivityStoreDetails
import com.peltalio.utils.extension.getPrefAccessToken
import com.peltalio.utils.extension.setPrefAccessToken
import com.peltalio.utils.extension.setPrefLocation
import com.peltalio.viewall.ActivityViewAll
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** The dashboard's home feed and categories tab. */
class DashboardTest : AppTest() {

    /**
     * Set by open(); each open() launches a new dashboard, and the helpers follow the latest one.
     */
    lateinit var dash: ActivityDashboard
    /**
     * Looked up on each access, so after a tab switch the same id finds the categories grid
     * instead of the home feed.
     */
    val feed get() = dash.findViewById<RecyclerView>(R.id.rv_list)
    val error get() = dash.findViewById<TextView>(R.id.tv_error)

    fun open(): ActivityDashboard = launch(ActivityDashboard::class.java).also { dash = it }

    /**
     * Fails on a null holder for any position not laid out, so the indexes used depend on the
     * screen size AppTest configures.
     */
    fun row(list: RecyclerView, i: Int): View = list.findViewHolderForAdapterPosition(i)!!.itemView
    fun section(i: Int): RecyclerView = row(feed, i).findViewById(R.id.rv_list)
    fun headers() = (0 until feed.adapter!!.itemCount).map { row(feed, it).findViewById<TextView>(R.id.tv_header).text.toString() }
    /**
     * Throws if the background is not a plain ColorDrawable.
     */
    fun color(v: View) = (v.background as ColorDrawable).color
    fun color(id: Int) = ContextCompat.getColor(app, id)
    /**
     * A missing adapter counts as zero rows, so this also waits for the adapter to be set; it
     * needs exactly n rows, not at least n.
     */
    fun loaded(n: Int) = waitFor { (feed.adapter?.itemCount ?: 0) == n }

    /** Pulls the feed down; Robolectric skips the onAnimationEnd that notifies, so it is called here. */
    fun pull(): SwipeRefreshLayout {
        val swipe = dash.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        val t = SystemClock.uptimeMillis()
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        // Twenty moves 40 px apart take the finger from y 100 to 900 over 200 ms, a long drag so
        // that release starts a refresh.
        for (y in 1..20) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y * 10, MotionEvent.ACTION_MOVE, 100f, 100f + y * 40, 0))
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100f, 900f, 0))
        assertEquals(true, swipe.isRefreshing)
        val spinner = (0 until swipe.childCount).map { swipe.getChildAt(it) }.first { it is ImageView }
        // onAnimationEnd is protected on View, so reflection opens it.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
        return swipe
    }

    // Banners that slide every 5 s and open the slider, the five sections, taps and view all.
    @Test
    fun homeFeedShowsBannersAndSectionsAndOpensThem() {
        installed()
        open()
        // Chennai has all five sections in the backend data; settle then lets the remaining
        // replies and callbacks finish.
        loaded(5)
        settle()
        assertEquals(listOf("Hourly Deals", "Daily Deals", "Popular Offers", "Latest Offers", "Top Stores"), headers())
        // Days are truncated to whole days, so this deal's end time lies between 48 and 72 hours
        // ahead.
        assertEquals("2 days Remaining", row(section(1), 0).findViewById<TextView>(R.id.tv_daily_deal_location).text.toString())
        val stores = section(4)
        assertEquals(3, (stores.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf(R.color.green, R.color.gold, R.color.red).map { color(it) },
            (0..2).map { color(row(stores, it).findViewById(R.id.lnr_top_stores_rating)) })

        val pager = dash.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(2, pager.adapter!!.count)
        // With two banners, every 5 s step must change the page, so the slider also wraps from the
        // last page back to the first: 0, 1, 0, 1.
        for (i in 0 until 3) {
            val before = pager.currentItem
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            assertNotEquals(before, pager.currentItem)
        }
        // Taps the second banner page; the slider opens on the tapped index, 1.
        pager.getChildAt(1).findViewById<View>(R.id.iv_profile).performClick()
        val slider = ShadowDialog.getLatestDialog() as ImageViewSlider
        assertEquals(2, slider.view_pager.adapter!!.count)
        assertEquals(1, slider.view_pager.currentItem)

        row(section(0), 0).performClick()
        started(dash).let { assertEquals(ActivityOfferDetails::class.java.name, it.component!!.className); assertEquals("201", it.getStringExtra("Offerid")) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // After a second of looper time, the tapped row takes taps again.
        assertEquals(true, row(section(0), 0).isEnabled)
        row(stores, 2).performClick()
        started(dash).let { assertEquals(ActivityStoreDetails::class.java.name, it.component!!.className); assertEquals("3", it.getStringExtra("Storeid")) }
        // A top-stores row can lead to an offer instead of a store: the second one opens offer
        // 204.
        row(stores, 1).performClick()
        started(dash).let { assertEquals(ActivityOfferDetails::class.java.name, it.component!!.className); assertEquals("204", it.getStringExtra("Offerid")) }
        row(feed, 1).findViewById<View>(R.id.tv_view_all).performClick()
        started(dash).let { assertEquals(ActivityViewAll::class.java.name, it.component!!.className); assertEquals("Daily Deals", it.getStringExtra("type")) }
    }

    // Pull to refresh fetches the feed again (for the place stored by then).
    @Test
    fun pullToRefreshFetchesTheFeedAgain() {
        installed()
        open()
        loaded(5)
        settle()
        // Changed after the first load, so the refresh must read the location at pull time, not
        // the one stored at start.
        app.setPrefLocation("Pune, Maharashtra")
        val swipe = pull()
        waitFor { dash.findViewById<ViewPager>(R.id.view_pager).adapter!!.count == 1 }
        settle()
        assertEquals(false, swipe.isRefreshing)
        assertEquals(listOf("Daily Deals", "Popular Offers", "Latest Offers", "Top Stores"), headers())
    }

    // A banner error other than an expired token is not taken for one (no renewal loop).
    @Test
    fun bannerErrorShowsTheNoLocationText() {
        installed()
        val calls = HashMap<String, Int>()
        // Only the banner call is canned, with an error code other than the expired-token one;
        // every other call reaches the backend.
        serverAnswers(mapOf("getBannerImage" to """{"status_code":"500","message":"Server error"}"""), calls = calls)
        open()
        waitFor { error.text.toString() == app.getString(R.string.no_location) }
        settle()
        // One call means the error was not treated as an expired token, which would request
        // banners again after renewing.
        assertEquals(1, calls["getBannerImage"])
    }

    // A failed token renewal shows the network error instead of the endless progress bar.
    @Test
    fun failedTokenRenewalShowsTheNetworkError() {
        installed()
        // The backend does not accept this token, so the feed calls fail as expired.
        app.setPrefAccessToken("stale")
        // Renewal gets a 502 whose body is not JSON.
        serverAnswers(mapOf("generateAuthToken" to "Bad Gateway"), 502)
        open()
        waitFor { error.text.toString() == app.getString(R.string.network_error) }
        assertEquals(View.GONE, dash.findViewById<View>(R.id.pb_load).visibility)
    }

    // An expired token is renewed and the feed fetched again.
    @Test
    fun expiredTokenIsRenewedAndTheFeedFetched() {
        installed()
        app.setPrefAccessToken("stale")
        open()
        loaded(5)
        assertNotEquals("stale", app.getPrefAccessToken())
    }

    // Offline, the network error instead of the feed.
    @Test
    fun offlineShowsTheNetworkError() {
        installed()
        // Set before open(), so the connection check already fails on the first fetch.
        offline()
        open()
        settle()
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(app.getString(R.string.network_error), error.text.toString())
        assertEquals(View.GONE, dash.findViewById<View>(R.id.pb_load).visibility)
        assertEquals(false, pull().isRefreshing)
    }

    // Rule: sections keep their order when one is missing; the no-location text only when all answered empty.
    @Test
    fun sectionOrderAndNoLocationState() {
        // This place has no daily deals in the backend data.
        installed("Bengaluru Urban, Karnataka")
        open()
        loaded(4)
        settle()
        assertEquals(listOf("Hourly Deals", "Popular Offers", "Latest Offers", "Top Stores"), headers())
        assertEquals(View.GONE, error.visibility)

        app.setPrefLocation("Atlantis")
        // A fresh dashboard reads the new location; Atlantis has no data at all, so every section
        // answers empty.
        open()
        waitFor { error.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.no_location), error.text.toString())
        assertEquals(0, feed.adapter!!.itemCount)
    }

    // Rule: badge colour bands (hourly uses colorPrimary below 2.0) and whole days remaining, truncated.
    @Test
    fun ratingBandsAndDaysRemaining() {
        val activity = launch(Activity::class.java)
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val now = System.currentTimeMillis()
        // Binds one deal to a HomeChildAdapter holder without a RecyclerView; the end time is
        // hours from now, or end when given.
        fun bind(name: String, rating: String, hours: Double, end: String? = null): View {
            val pojo = HomeChildPojo().apply { this.rating = rating; endtime = end ?: fmt.format(Date(now + (hours * 3600000).toLong())) }
            val adapter = HomeChildAdapter(activity, arrayListOf(pojo), 0, name)
            val holder = adapter.createViewHolder(FrameLayout(activity), 0)
            adapter.bindViewHolder(holder, 0)
            return holder.itemView
        }
        // Worked bands: 1.9 is red, 2.0 and 3.5 are gold, 3.6 is green, so gold covers 2.0 through
        // 3.5. Days are hours over 24, truncated: 36 h gives 1, 84 h gives 3, 48.2 h gives 2, and
        // an end 12 h in the past gives 0.
        val daily = listOf("1.9" to 36.0, "2.0" to 84.0, "3.5" to -12.0, "3.6" to 48.2).map { bind("Daily Deals", it.first, it.second) }
        assertEquals(listOf(R.color.red, R.color.gold, R.color.gold, R.color.green).map { color(it) }, daily.map { color(it.findViewById(R.id.lnr_daily_deal_rating)) })
        assertEquals(listOf("1", "3", "0", "2").map { "$it days Remaining" }, daily.map { it.findViewById<TextView>(R.id.tv_daily_deal_location).text.toString() })
        // An end time given as a date alone, without a time of day, leaves the days text empty.
        assertEquals("", bind("Daily Deals", "4.0", 0.0, "2026-12-31").findViewById<TextView>(R.id.tv_daily_deal_location).text.toString())
        // Hourly Deals uses colorPrimary where Daily Deals would use red.
        assertEquals(color(R.color.colorPrimary), color(bind("Hourly Deals", "1.9", 0.0).findViewById(R.id.lnr_hourly_deal_rating)))
    }

    // Rule: a section row bound with no items shows its header and list again once it has items.
    @Test
    fun sectionRowShowsAgainWhenItGetsItems() {
        val activity = launch(Activity::class.java)
        val sections = arrayListOf(HomeParentPojo().apply { headerName = "Hourly Deals" })
        // The section starts with no items, so the first bind hides its header and list.
        val adapter = HomeParentAdapter(activity, sections, "home")
        val holder = adapter.createViewHolder(FrameLayout(activity), 0)
        adapter.bindViewHolder(holder, 0)
        // Items are added to the same pojo and the same holder is bound again, as a refresh
        // reusing it would do.
        sections[0].subMenuList = arrayListOf(HomeChildPojo())
        adapter.bindViewHolder(holder, 0)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(holder.tv_header.visibility, holder.rv_list.visibility))
    }

    // The categories grid with Exclusive for Malls, icons by name, a tap opens its offers.
    @Test
    fun categoriesTabListsTheServersCategoriesAndOpensTheirOffers() {
        installed()
        open()
        dash.findViewById<View>(R.id.nav_categories).performClick()
        // The categories fragment replaces the feed in the same frame; Chennai has three
        // categories.
        waitFor { (feed.adapter?.itemCount ?: 0) == 3 }
        settle()
        assertEquals(3, (feed.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("Electronics", "Restaurants & Pubs", "Exclusive for Malls"),
            (0..2).map { row(feed, it).findViewById<TextView>(R.id.tv_category_name).text.toString() })
        assertEquals(listOf(R.drawable.electronis, R.drawable.dining, R.drawable.mall),
            (0..2).map { shadowOf(row(feed, it).findViewById<ImageView>(R.id.iv_logo).drawable).createdFromResId })
        row(feed, 2).performClick()
        started(dash).let {
            assertEquals(ActivityViewAll::class.java.name, it.component!!.className)
            assertEquals("Offers", it.getStringExtra("type"))
            // Exclusive for Malls carries category id 101 through to view all, as an Offers list.
            assertEquals("101", it.getStringExtra("category_id"))
        }
    }

    // A place with no categories shows the no-location text; offline, the network error.
    @Test
    fun categoriesTabOfflineAndEmpty() {
        installed("Atlantis")
        open()
        dash.findViewById<View>(R.id.nav_categories).performClick()
        waitFor { error.visibility == View.VISIBLE && error.text.toString() == app.getString(R.string.no_location) }
        offline()
        // Leaving and reopening the tab creates a new categories fragment, which fetches again,
        // now offline.
        dash.findViewById<View>(R.id.nav_home).performClick()
        dash.findViewById<View>(R.id.nav_categories).performClick()
        settle()
        assertEquals(app.getString(R.string.network_error), error.text.toString())
        assertEquals(View.GONE, feed.visibility)
    }
}
