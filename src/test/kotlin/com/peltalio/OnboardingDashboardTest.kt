/*
 * Drives the onboarding pager and the dashboard's bottom tabs under Robolectric. It checks which
 * activity each button starts, which fragment sits in R.id.frame_container, and what the Account
 * tab's panels show. Small helpers return the shown fragment, click a tab and settle, and read a
 * view's visibility or text by id. Each dashboard test calls installed(), and where needed
 * signedIn() or offline(), before it launches the dashboard.
 */
package com.peltalio

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.peltalio.Account.FragmentAccount
import com.peltalio.Categories.FragmentMainCategories
import com.peltalio.LocationAccess.LocationSearchActivity
import com.peltalio.OnBoarding.OnBoardingActivity
import com.peltalio.dashboard.ActivityDashboard
import com.peltalio.home.FragmentHome
import com.peltalio.login.ActivityLogin
import com.peltalio.utils.extension.setPrefLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Onboarding, the dashboard and its Account tab. */
class OnboardingDashboardTest : AppTest() {

    /**
     * Returns null when nothing is in the container; callers cast it or check it with is to learn
     * which tab's fragment was swapped in.
     */
    private fun shown(d: ActivityDashboard): Fragment? = d.supportFragmentManager.findFragmentById(R.id.frame_container)

    /**
     * Callers inspect shown() or the panels right after this, so every click is followed by
     * settle().
     */
    private fun tab(d: ActivityDashboard, id: Int) {
        d.findViewById<View>(id).performClick()
        settle()
    }

    /**
     * This compares only the view's own flag, so a view under a hidden parent still counts as
     * visible; account() uses isShown for the Sign in button instead.
     */
    private fun visible(d: ActivityDashboard, id: Int) = d.findViewById<View>(id).visibility == View.VISIBLE

    private fun text(d: ActivityDashboard, id: Int) = d.findViewById<TextView>(id).text.toString()

    // Three pages with tabs; Next pages on, the last says Enter without Skip; Skip and Enter open the dashboard.
    @Test
    fun onboarding() {
        // Skip is tried on its own activity because Skip finishes it; a second instance, a, then
        // walks the pages.
        val skipped = launch(OnBoardingActivity::class.java)
        skipped.findViewById<View>(R.id.txtSkip).performClick()
        assertEquals(ActivityDashboard::class.java.name, started(skipped).component!!.className)
        assertTrue(skipped.isFinishing)

        val a = launch(OnBoardingActivity::class.java)
        val next = a.findViewById<Button>(R.id.btnNext)
        val tabs = a.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(3, tabs.tabCount)
        // The pager has three pages. After click 1: page 1, "Next", Skip VISIBLE. After click 2:
        // page 2, the last one, "Enter", Skip GONE.
        for (page in 1..2) {
            next.performClick()
            assertEquals(page, a.findViewById<ViewPager>(R.id.view_pager).currentItem)
            assertEquals(page, tabs.selectedTabPosition)
            assertEquals(if (page == 2) "Enter" else "Next", next.text.toString())
            assertEquals(if (page == 2) View.GONE else View.VISIBLE, a.findViewById<View>(R.id.txtSkip).visibility)
        }
        // Neither Next click started anything; only the third click, on Enter, opens the
        // dashboard.
        assertNull(shadowOf(a).nextStartedActivity)
        next.performClick()
        assertEquals(ActivityDashboard::class.java.name, started(a).component!!.className)
    }

    // The dashboard and the GET rule: the location shown, the tabs switched (Categories' GET fills its grid), location search.
    @Test
    fun dashboard() {
        installed()
        val d = launch(ActivityDashboard::class.java)
        assertEquals("Chennai, Tamil Nadu", text(d, R.id.tv_location))
        assertTrue(shown(d) is FragmentHome)
        tab(d, R.id.nav_categories)
        val categories = shown(d) as FragmentMainCategories
        // The Categories grid fills asynchronously from its GET, so the test waits for more than
        // one item, and the GONE error text then shows the load succeeded.
        waitFor { (categories.rv_list.adapter?.itemCount ?: 0) > 1 }
        assertEquals(View.GONE, categories.tv_error.visibility)
        tab(d, R.id.nav_account)
        assertTrue(shown(d) is FragmentAccount)
        tab(d, R.id.nav_home)
        assertTrue(shown(d) is FragmentHome)
        d.findViewById<View>(R.id.tv_location).performClick()
        assertEquals(LocationSearchActivity::class.java.name, started(d).component!!.className)

        // With the saved location cleared, a newly launched dashboard starts
        // LocationSearchActivity by itself, without a tap on the location.
        app.setPrefLocation("")
        val none = launch(ActivityDashboard::class.java)
        assertEquals(LocationSearchActivity::class.java.name, started(none).component!!.className)
    }

    // Account and the header rule: the signed-in user's name, e-mail and mobile, and no Sign in.
    @Test
    fun account() {
        installed()
        signedIn()
        val d = launch(ActivityDashboard::class.java)
        tab(d, R.id.nav_account)
        // The profile arrives after the tab opens, so the test waits for lay_profile before
        // reading the name, e-mail and mobile.
        waitFor { visible(d, R.id.lay_profile) }
        assertEquals("Asha Demo", text(d, R.id.tv_name))
        assertEquals("asha.demo@example.com", text(d, R.id.tv_email))
        assertEquals("9000000001", text(d, R.id.tv_mobile))
        assertTrue(visible(d, R.id.lay_details) && !visible(d, R.id.lay_error))
        // isShown is false when the button or any ancestor is hidden, so this passes however the
        // button is kept off screen.
        assertFalse(d.findViewById<View>(R.id.btn_signin).isShown)
    }

    // Signed out, "No data found!" shows the error panel; Sign in opens login.
    @Test
    fun accountSignedOut() {
        installed()
        val d = launch(ActivityDashboard::class.java)
        tab(d, R.id.nav_account)
        // Signed out, the error panel appears asynchronously; its text is the sign_in_hint string,
        // and Sign in there starts ActivityLogin.
        waitFor { visible(d, R.id.lay_error) }
        assertTrue(!visible(d, R.id.lay_profile) && !visible(d, R.id.lay_details))
        assertEquals(app.getString(R.string.sign_in_hint), text(d, R.id.tv_error))
        d.findViewById<View>(R.id.btn_signin).performClick()
        assertEquals(ActivityLogin::class.java.name, started(d).component!!.className)
    }

    // Account offline: the network error in the error panel, no Sign in.
    @Test
    fun accountOffline() {
        installed()
        offline()
        val d = launch(ActivityDashboard::class.java)
        tab(d, R.id.nav_account)
        // No wait is needed: offline, the error panel is already up once tab() has settled. Sign
        // in is GONE here, unlike the signed-out case.
        assertTrue(visible(d, R.id.lay_error) && !visible(d, R.id.lay_profile))
        assertEquals(app.getString(R.string.network_error), text(d, R.id.tv_error))
        assertEquals(View.GONE, d.findViewById<View>(R.id.btn_signin).visibility)
    }
}
