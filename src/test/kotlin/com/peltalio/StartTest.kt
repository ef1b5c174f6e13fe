package com.peltalio

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.peltalio.OnBoarding.OnBoardingActivity
import com.peltalio.dashboard.ActivityDashboard
import com.peltalio.splash.ActivitySplash
import com.peltalio.utils.extension.getPrefAccessToken
import com.peltalio.utils.extension.getPrefUserDeviceId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Job 1: the start. */
class StartTest : AppTest() {

    @Test
    fun firstLaunchRegistersTheDeviceAndOpensOnboardingThenLaterTheDashboard() {
        val splash = launch(ActivitySplash::class.java)
        assertEquals(OnBoardingActivity::class.java.name, started(splash).component!!.className)
        assertNotEquals("", app.getPrefUserDeviceId())
        assertNotEquals("", app.getPrefAccessToken())
        assertTrue(splash.isFinishing)

        assertEquals(ActivityDashboard::class.java.name, started(launch(ActivitySplash::class.java)).component!!.className)
    }

    @Test
    fun offlineShowsAnAlertWhoseCloseEndsTheApp() {
        offline()
        val splash = launch(ActivitySplash::class.java)
        settle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.network_error), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(splash.isFinishing)
    }
}
