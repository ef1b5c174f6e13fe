package com.peltalio

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Vibrator
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.peltalio.catalog.CatalogActivity
import com.peltalio.common.PopupDescription
import com.peltalio.login.ActivityLogin
import com.peltalio.offerdetails.activity.ActivityOfferDetails
import com.peltalio.storedetail.activity.ActivityStoreDetails
import com.peltalio.utils.extension.setPrefAccessToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVibrator
import standin.backend.BackendStandIn

/** Opening offer and store details, and what their shared layout shows. */
abstract class DetailsBase : AppTest() {

    fun <T : Activity> open(cls: Class<T>, key: String, id: String, grant: Boolean, wait: Boolean): T {
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val a = launch(cls, Intent(app, cls).putExtra(key, id))
        if (wait) waitFor { a.findViewById<View>(R.id.nestedscrollview).isShown }
        settle()
        return a
    }

    fun offer(id: String = "201", grant: Boolean = true, wait: Boolean = grant) =
        open(ActivityOfferDetails::class.java, "Offerid", id, grant, wait)
    fun store(id: String = "1", grant: Boolean = true, wait: Boolean = grant) =
        open(ActivityStoreDetails::class.java, "Storeid", id, grant, wait)

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    fun Activity.count(id: Int) = findViewById<RecyclerView>(id).adapter!!.itemCount

    /** The screen's own list (the tabs' pages hold lists with the same id). */
    fun Activity.related(): RecyclerView {
        val parent = findViewById<View>(R.id.rv_comment).parent as ViewGroup
        return (0 until parent.childCount).map { parent.getChildAt(it) }.first { it.id == R.id.rv_list } as RecyclerView
    }

    /** Sends a review: an empty comment, then each missing rating in order, is refused; then it posts. */
    fun review(a: Activity) {
        a.click(R.id.btn_send)
        assertEquals(a.getString(R.string.comments_error), a.findViewById<EditText>(R.id.et_comments).error)
        a.findViewById<EditText>(R.id.et_comments).setText("Helpful staff")
        val vibrator = shadowOf(a.getSystemService(Vibrator::class.java))
        for ((bar, name) in listOf(R.id.rb_location to "location/accessibility", R.id.rb_offer to "offer/discounts",
                R.id.rb_customer_friendly to "customer friendly", R.id.rb_billing_experience to "billing experience",
                R.id.rb_overall_satisfaction to "overall")) {
            ShadowVibrator.reset()
            a.click(R.id.btn_send)
            assertEquals("Please give $name rating", ShadowToast.getTextOfLatestToast())
            assertTrue(vibrator.isVibrating)
            a.findViewById<RatingBar>(bar).rating = 4f
        }
        a.click(R.id.btn_send)
    }

    fun offlineAlertCloses(a: Activity) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(a.getString(R.string.network_error), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(!a.findViewById<View>(R.id.rl_progress).isShown && !a.findViewById<View>(R.id.nestedscrollview).isShown)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(a.isFinishing)
    }

    /** Answers the screen's permission prompt (request [code]) as the user does. */
    fun answer(a: Activity, code: Int, vararg results: Int) {
        val asked = shadowOf(a).lastRequestedPermission
        assertEquals(code, asked.requestCode)
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivity, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
    }

    /** Share asks for storage (code 102): a denial does nothing, a grant at the prompt starts a chooser. */
    fun share(a: Activity): Intent {
        a.click(R.id.iv_share)
        answer(a, 102, -1, -1)
        settle()
        assertNull(shadowOf(a).nextStartedActivity)
        a.click(R.id.iv_share)
        answer(a, 102, 0, 0)
        val chooser = started(a)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }
}

/** Offer details. */
class OfferDetailsTest : DetailsBase() {

    /** The offer, its store, reviews, related offers, the sliding images, catalogue, call, WhatsApp, description and about. */
    @Test
    fun showsTheOfferItsStoreAndLinks() {
        installed()
        val a = offer()
        assertEquals("Flash Hour: 30% off headphones", a.text(R.id.tv_offer_title))
        assertEquals(listOf("3", "0", "100%"), listOf(a.text(R.id.tv_like_count), a.text(R.id.tv_dislike_count), a.text(R.id.tv_success_percentage)))
        assertEquals("Lumen Circuit House", a.text(R.id.tv_store_name))
        assertEquals("4.3", a.text(R.id.tv_users_in_store_exp))
        assertEquals(2, a.count(R.id.rv_comment))
        assertEquals(5, a.related().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rv_list).adapter!!.itemCount)
        assertEquals(4, a.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        val pager = a.findViewById<ViewPager>(R.id.image_view_pager)
        assertEquals(2, pager.adapter!!.count)
        waitFor { pager.currentItem == 1 }
        a.click(R.id.relativeOfferCatalog)
        val catalogue = started(a)
        assertEquals(CatalogActivity::class.java.name, catalogue.component!!.className)
        assertEquals(2, catalogue.getStringArrayListExtra("images")!!.size)
        a.click(R.id.imgCall)
        assertEquals("tel:+91 44 5550 0101", started(a).also { assertEquals(Intent.ACTION_DIAL, it.action) }.dataString)
        a.click(R.id.imgWhatsapp)
        assertEquals("+91 90000 50101@s.whatsapp.net", started(a).getStringExtra("jid"))
        a.click(R.id.tv_about_store_show_more)
        val popup = ShadowDialog.getLatestDialog() as PopupDescription
        assertEquals("30% off every wired and wireless headphone for one hour.", popup.findViewById<TextView>(R.id.tvDescription).text.toString().trim())
        a.click(R.id.tv_description_show_more)
        val about = ShadowDialog.getLatestDialog() as PopupDescription
        assertEquals("Gadgets, audio and laptops with a repair desk on site.", about.findViewById<TextView>(R.id.tvDescription).text.toString())
    }

    /** Like and dislike open login when signed out, and change the counts when signed in. */
    @Test
    fun likeAndDislikeNeedLoginThenChangeTheCounts() {
        installed()
        val a = offer()
        a.click(R.id.iv_like)
        assertEquals(ActivityLogin::class.java.name, started(a).component!!.className)
        a.click(R.id.iv_dislike)
        assertEquals(ActivityLogin::class.java.name, started(a).component!!.className)
        signedIn()
        a.click(R.id.iv_like)
        waitFor { a.text(R.id.tv_like_count) == "4" }
        a.click(R.id.iv_dislike)
        waitFor { a.text(R.id.tv_dislike_count) == "1" && a.text(R.id.tv_like_count) == "3" }
        settle()
        assertEquals("75%", a.text(R.id.tv_success_percentage))
    }

    /** Rule: a review needs login, a comment and the five ratings in order; it posts and the store's counts refresh. */
    @Test
    fun reviewChecksEachRatingThenPostsAndRefreshes() {
        installed()
        val a = offer()
        a.click(R.id.btn_send)
        assertEquals(ActivityLogin::class.java.name, started(a).component!!.className)
        signedIn()
        review(a)
        waitFor { a.count(R.id.rv_comment) == 3 }
        settle()
        assertEquals("4.2", a.text(R.id.tv_users_in_store_exp))
    }

    /** Share (storage permission 102) sends the offer's title and store address. */
    @Test
    fun shareSendsTheOfferText() {
        installed()
        val text = share(offer()).getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("Flash Hour: 30% off headphones\nShop 14, Level 2, Marigold Arcade Mall, 8 Lotus Road, Chennai, Tamil Nadu\n"))
    }

    /** A denied location permission offers the settings screen; back from it, the offer loads. */
    @Test
    fun deniedLocationOffersTheSettingsThenLoads() {
        installed()
        val a = offer(grant = false)
        answer(a, 7, -1)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(a.getString(R.string.permission_msg), shadowOf(dialog).message.toString())
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        val settings = started(a)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null)
        waitFor { a.findViewById<View>(R.id.nestedscrollview).isShown }
        assertEquals("Flash Hour: 30% off headphones", a.text(R.id.tv_offer_title))
    }

    /** Rule: with an expired token the screen renews it and still shows the whole offer. */
    @Test
    fun expiredTokenIsRenewedAndTheOfferLoads() {
        installed()
        app.setPrefAccessToken("stale")
        val a = offer()
        assertEquals("Flash Hour: 30% off headphones", a.text(R.id.tv_offer_title))
        assertEquals(2, a.findViewById<ViewPager>(R.id.image_view_pager).adapter!!.count)
        assertEquals("Lumen Circuit House", a.text(R.id.tv_store_name))
    }

    /** Rule: with the server down every reply is "", and the screen stops loading instead of waiting. */
    @Test
    fun serverDownEndsTheLoading() {
        installed()
        BackendStandIn.stop()
        val a = offer()
        assertEquals("", a.text(R.id.tv_offer_title))
        assertEquals(View.GONE, a.findViewById<View>(R.id.rl_progress).visibility)
    }

    /** Rule: offline, an alert whose CLOSE ends the screen. */
    @Test
    fun offlineShowsAnAlertWhoseCloseEndsTheScreen() {
        installed()
        offline()
        offlineAlertCloses(offer(wait = false))
    }

    /** Rule: store details with no rows still give both screens their tabs (with empty pages). */
    @Test
    fun storeWithNoRowsStillGivesTheTabs() {
        installed()
        serverAnswers(mapOf("getStoreDetails" to """{"status_code":"200","message":"No data found!","data":[]}"""))
        val a = offer()
        assertEquals("Flash Hour: 30% off headphones", a.text(R.id.tv_offer_title))
        for (screen in listOf(a, store())) assertEquals(4, screen.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
    }

    /** Rule: related offers that are no JSON end the loading of both screens. */
    @Test
    fun unreadableRelatedOffersEndTheLoading() {
        installed()
        serverAnswers(mapOf("getLatestOffers" to "<html>Bad gateway</html>"))
        for (a in listOf(offer(), store())) assertEquals(View.GONE, a.findViewById<View>(R.id.rl_progress).visibility)
    }

    /** Rule: related offers that still fail after one renewed token end the loading; no asking without end. */
    @Test
    fun relatedOffersFailingAfterARenewalEndTheLoading() {
        installed()
        val calls = HashMap<String, Int>()
        serverAnswers(mapOf("getLatestOffers" to """{"status_code":"500","message":"Server error"}"""), calls = calls)
        for ((screen, asked) in listOf({ offer() } to 2, { store() } to 4)) {
            val a = screen()
            settle()
            assertEquals(asked, calls["getLatestOffers"])
            assertEquals(View.GONE, a.findViewById<View>(R.id.rl_progress).visibility)
        }
    }

    /** Rule: a rating of the whole number 2 is gold, on a review and on the store. */
    @Test
    fun wholeNumberTwoIsGold() {
        installed()
        serverAnswers(mapOf("getStoreDetails" to """{"status_code":"200","message":"","data":[{"store_name":"Two Store","storeAvgExp":"2",
            "store_image":[],"storeCategories":[],"storeExps":[{"name":"Ravi","comments":"Fine","review_created_at":"2026-01-01 10:00:00","rating_overall":"2"}]}]}"""))
        val gold = ContextCompat.getColor(app, R.color.gold)
        for (a in listOf(offer(), store())) {
            val review = a.findViewById<RecyclerView>(R.id.rv_comment).findViewHolderForAdapterPosition(0)!!.itemView
            assertEquals(gold, (review.findViewById<View>(R.id.lnr_rating).background as ColorDrawable).color)
            assertEquals(gold, (a.findViewById<View>(R.id.lnr_users_rating).background as ColorDrawable).color)
        }
    }
}
