/*
 * Drives the location search screen against the server's answers. It covers the filtered place
 * list, choosing the current position through the permission and location-settings prompts, an
 * expired token, and a store error reply. FedGeocoder is a Robolectric shadow used only by
 * currentLocation through @Config; it gives every Geocoder the same single address. Helpers read
 * the row count, which is 0 while no adapter is set, and check that the dashboard was the last
 * activity started.
 */
package com.peltalio

import android.Manifest
import android.app.Activity
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peltalio.LocationAccess.LocationSearchActivity
import com.peltalio.dashboard.ActivityDashboard
import com.peltalio.utils.extension.getPrefAccessToken
import com.peltalio.utils.extension.getPrefLocation
import com.peltalio.utils.extension.setPrefAccessToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/** Location search. */
class LocationSearchTest : AppTest() {

    /** Robolectric's ShadowGeocoder answers per instance; the app makes its own, so this one answers for all. */
    @Implements(Geocoder::class)
    class FedGeocoder {
        /**
         * Replaces getFromLocation for every Geocoder instance while the shadow is active. It
         * ignores the coordinates and max, and always returns one address.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> = listOf(
            Address(Locale.US).apply { subAdminArea = "Bengaluru Urban"; adminArea = "Karnataka" })
    }

    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerLocation)

    /**
     * An unset adapter counts as 0, so waitFor can poll before the server list arrives.
     */
    private fun count(a: Activity) = list(a).adapter?.itemCount ?: 0

    private fun dashboard(a: Activity) = assertEquals(ActivityDashboard::class.java.name, started(a).component!!.className)

    // The server's places, filtered by a case-insensitive prefix; a tap saves one and opens the dashboard.
    @Test
    fun search() {
        installed()
        val a = launch(LocationSearchActivity::class.java)
        // The server gives three places.
        waitFor { count(a) == 3 }
        val edit = a.findViewById<EditText>(R.id.edtLocation)
        // "urban" gives no row, so the filter is a prefix match, not a match anywhere in the name.
        edit.setText("urban")
        assertEquals(0, count(a))
        // The upper-case prefix still matches one row, which shows the filter ignores case.
        edit.setText("CHE")
        assertEquals(1, count(a))
        // Clearing the text brings back all three rows.
        edit.setText("")
        assertEquals(3, count(a))
        edit.setText("pU")
        // Settling lets the filtered row be bound, so position 0 has a view holder below.
        settle()
        val row = list(a).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.txtLocation)
        assertEquals("Pune, Maharashtra", row.text.toString())
        // The tap saves the row's text as the location and starts the dashboard.
        row.performClick()
        dashboard(a)
        assertEquals("Pune, Maharashtra", app.getPrefLocation())
    }

    // "Use current location": permission, GPS off -> settings resolution, one fresh fix, its place saved.
    @Test
    @Config(shadows = [FedGeocoder::class])
    fun currentLocation() {
        installed()
        val gps = app.getSystemService(LocationManager::class.java)
        // GPS is switched off before launch, so the screen has to ask for the location-settings
        // resolution after the permission.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val a = launch(LocationSearchActivity::class.java)
        a.findViewById<View>(R.id.cardUseCurrentLocation).performClick()
        // Robolectric shows the permission prompt as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started(a).action)
        val asked = shadowOf(a).lastRequestedPermission
        assertEquals(101, asked.requestCode)
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in asked.requestedPermissions)
        // Only foreground location is asked for, never the background permission.
        assertFalse(Manifest.permission.ACCESS_BACKGROUND_LOCATION in asked.requestedPermissions)
        shadowOf(a).grantPermissions(*asked.requestedPermissions)
        // IntArray fills with zeros, the platform's granted result, one for each permission asked.
        a.onRequestPermissionsResult(101, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        // The settings resolution comes after the permission result, so the test waits for the
        // intent sender request.
        waitFor { shadowOf(a).lastIntentSenderRequest != null }
        assertEquals(2710, shadowOf(a).lastIntentSenderRequest.requestCode)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(a).action)
        // GPS must be on before returning RESULT_OK; the screen then asks for a fix from an
        // enabled provider.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(a).callOnActivityResult(2710, Activity.RESULT_OK, null)
        settle()
        // One fix is enough. Its coordinates do not matter, because FedGeocoder ignores them.
        shadowOf(gps).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 12.97; longitude = 77.59 })
        dashboard(a)
        // The saved place is the address's subAdminArea and then its adminArea, joined by ", ".
        assertEquals("Bengaluru Urban, Karnataka", app.getPrefLocation())
    }

    // An expired token is renewed and the list fetched again.
    @Test
    fun expiredToken() {
        installed()
        // A stale token forces the screen through its renewal path before the list can load.
        app.setPrefAccessToken("stale")
        val a = launch(LocationSearchActivity::class.java)
        waitFor { count(a) == 3 }
        assertNotEquals("stale", app.getPrefAccessToken())
    }

    // A store reply with an error other than an expired token asks for no new token and no list again.
    @Test
    fun serverError() {
        installed()
        val calls = HashMap<String, Int>()
        // calls counts the requests per answer name, and the reply's error message is not a token
        // expiry.
        serverAnswers(mapOf("getStoreLocation" to """{"status_code":"500","message":"Something went wrong"}"""), calls = calls)
        val a = launch(LocationSearchActivity::class.java)
        settle()
        // The one entry with count 1 shows the list was asked for once and no retry followed.
        assertEquals(mapOf("getStoreLocation" to 1), calls)
        assertEquals(0, count(a))
    }
}
