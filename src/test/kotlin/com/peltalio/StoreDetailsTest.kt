/*
 * Checks the store details screen through DetailsBase helpers. store() opens the screen; text()
 * and count() read views; click(), review() and share() act on them; offlineAlertCloses() handles
 * the offline case. The tests cover the store's fields, reviews and their posting, sharing, token
 * renewal and the offline alert.
 */
package com.peltalio

import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.peltalio.login.ActivityLogin
import com.peltalio.utils.extension.setPrefAccessToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Store details. */
class StoreDetailsTest : DetailsBase() {

    /** The store's fields, its reviews (one by the signed-in user disables sending), other stores' offers, tabs. */
    @Test
    fun showsTheStoreItsReviewsAndOtherStoresOffers() {
        installed()
        // The user passed as "2" has already written one of the store's two reviews, which is why
        // btn_send is disabled below.
        signedIn("2")
        val a = store()
        assertEquals("Lumen Circuit House", a.text(R.id.tv_store_name))
        assertEquals("Shop 14, Level 2, Marigold Arcade Mall, 8 Lotus Road, Chennai, Tamil Nadu", a.text(R.id.tv_store_name_address))
        assertEquals("Gadgets, audio and laptops with a repair desk on site.", a.text(R.id.tv_about_store))
        assertEquals("+91 44 5550 0101", a.text(R.id.tv_store_number))
        assertEquals("4.3", a.text(R.id.tv_users_in_store_exp))
        assertFalse(a.findViewById<View>(R.id.tv_offer_title).isShown)
        assertEquals(2, a.count(R.id.rv_comment))
        assertFalse(a.findViewById<View>(R.id.btn_send).isEnabled)
        // The first related row holds a nested RecyclerView, and that inner list has three offers.
        assertEquals(3, a.related().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rv_list).adapter!!.itemCount)
        assertEquals(3, a.findViewById<TabLayout>(R.id.tabLayout).tabCount)
        // The pager adapter has four pages but the tab layout has three tabs; both counts are
        // asserted as they stand.
        assertEquals(4, a.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
    }

    /** The review checks in order; posting hides the keyboard, lists the review, disables sending; the store's average moves. */
    @Test
    fun reviewChecksEachRatingThenPostsAndShowsIt() {
        installed()
        val a = store()
        // Signed out, Send starts ActivityLogin before any rating check; signedIn() then continues
        // on the same activity.
        a.click(R.id.btn_send)
        assertEquals(ActivityLogin::class.java.name, started(a).component!!.className)
        signedIn()
        val imm = a.getSystemService(InputMethodManager::class.java)
        // The keyboard is shown first so that the isSoftInputVisible check afterwards proves
        // posting hid it.
        imm.showSoftInput(a.findViewById<EditText>(R.id.et_comments), 0)
        review(a)
        assertFalse(shadowOf(imm).isSoftInputVisible)
        // The list grows from 2 to 3. settle() then lays out the rows so position 0, the new
        // review, has a view holder.
        waitFor { a.count(R.id.rv_comment) == 3 }
        settle()
        assertEquals("Asha Demo", a.findViewById<RecyclerView>(R.id.rv_comment).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<TextView>(R.id.tv_name).text.toString())
        assertFalse(a.findViewById<View>(R.id.btn_send).isEnabled)
        // A fresh store() reads the recomputed average, which moves from 4.3 to 4.2 after the new
        // rating.
        assertEquals("4.2", store().text(R.id.tv_users_in_store_exp))
    }

    /** Share (storage permission 102) sends the store. */
    @Test
    fun shareSendsTheStore() {
        installed()
        val text = share(store()).getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("Lumen Circuit House"))
    }

    /** Rule: with an expired token the screen renews it and still shows the store. */
    @Test
    fun expiredTokenIsRenewedAndTheStoreLoads() {
        installed()
        // With the token set to "stale", the screen must renew it to load the same store and its
        // two reviews.
        app.setPrefAccessToken("stale")
        val a = store()
        assertEquals("Lumen Circuit House", a.text(R.id.tv_store_name))
        assertEquals(2, a.count(R.id.rv_comment))
    }

    /** Rule: offline, an alert whose CLOSE ends the screen. */
    @Test
    fun offlineShowsAnAlertWhoseCloseEndsTheScreen() {
        installed()
        offline()
        // wait = false, because offline the store never loads and only the alert appears.
        offlineAlertCloses(store(wait = false))
    }
}
