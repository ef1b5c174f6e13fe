package com.peltalio

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.peltalio.OnBoarding.OnBoardingActivity
import com.peltalio.dashboard.ActivityDashboard
import com.peltalio.splash.ActivitySplash
import com.peltalio.utils.extension.getPrefAccessToken
import com.peltalio.utils.extension.getPrefUserDeviceId
import com.peltalio.utils.extension.setPrefUserDeviceId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The start. */
class StartTest : AppTest() {

    @Test
    fun firstLaunchRegistersTheDeviceAndOpensOnboardingThenLaterTheDashboard() {
        val splash = launch(ActivitySplash::class.java)
        assertEquals(OnBoardingActivity::class.java.name, started(splash).component!!.className)
        // Once the first launch has run, the splash has stored both a device id and an access
        // token.
        assertNotEquals("", app.getPrefUserDeviceId())
        assertNotEquals("", app.getPrefAccessToken())
        assertTrue(splash.isFinishing)

        // This second launch reuses the preferences the first one left, and goes to the dashboard
        // instead of onboarding.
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

    /**
     * Keeps polling until the latest dialog is an AlertDialog that is showing; the dialog!! relies
     * on that condition having held when waitFor returned.
     */
    private fun alert(): AlertDialog {
        var dialog: AlertDialog? = null
        waitFor { dialog = ShadowDialog.getLatestDialog() as? AlertDialog; dialog?.isShowing == true }
        return dialog!!
    }

    // Status 1 shows the update dialog; Update opens the store listing and the splash stays.
    @Test
    fun updateDialog() {
        // The property is set before the launch and cleared in finally, so later tests never see
        // the raised minimum version.
        System.setProperty("standin.minAppVersion", "1.3")
        try {
            val splash = launch(ActivitySplash::class.java)
            val dialog = alert()
            assertEquals("A new version of this app is available. Please update it", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            assertEquals("market://details?id=com.peltalio", started(splash).data.toString())
            // Update only starts the store intent; the splash is not finished.
            assertFalse(splash.isFinishing)
        } finally {
            System.clearProperty("standin.minAppVersion")
        }
    }

    // A server error shows its message; OK closes only the alert.
    @Test
    fun serverErrorShowsItsMessage() {
        // Device id "999" is not registered with the backend, so the splash receives its error
        // message instead of a token.
        app.setPrefUserDeviceId("999")
        val splash = launch(ActivitySplash::class.java)
        val dialog = alert()
        assertEquals("Unknown device, please register the device first!", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertFalse(dialog.isShowing || splash.isFinishing)
        // OK dismisses only the alert: the splash stays open and starts no activity.
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
