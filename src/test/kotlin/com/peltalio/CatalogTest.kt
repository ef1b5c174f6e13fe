/*
 * Covers the catalogue screen reached from offer details, and three components driven directly on
 * a bare Activity: the image popup, the catalogue slider dialog and the force-update check. Data
 * for offer 201 comes from the backend that AppHost starts.
 */
package com.peltalio

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.peltalio.ForceUpdate.ForceUpdateChecker
import com.peltalio.catalog.CatalogActivity
import com.peltalio.common.ApiDetails
import com.peltalio.home.CatalogImageViewSlider
import com.peltalio.home.ImagePojo
import com.peltalio.loadimage.LoadImagePopup
import com.peltalio.offerdetails.activity.ActivityOfferDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The catalogue, opened from offer details, and the pieces no screen opens yet. */
class CatalogTest : AppTest() {

    // The offer's catalogue pages with tabs, opened from offer details; back.
    @Test
    fun catalogueShowsTheOffersCatalogueImagesAndGoesBack() {
        installed()
        // Offer details is opened with location permission already granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val details = launch(ActivityOfferDetails::class.java, Intent(app, ActivityOfferDetails::class.java).putExtra("Offerid", "201"))
        // The scroll view turns visible once the offer's details are shown, so the tap below acts
        // on a loaded offer.
        waitFor { details.findViewById<View>(R.id.nestedscrollview).visibility == View.VISIBLE }
        details.findViewById<View>(R.id.relativeOfferCatalog).performClick()
        // Launched with the intent that details started, so the catalogue gets the same extras a
        // real tap passes.
        val catalog = launch(CatalogActivity::class.java, started(details))
        assertEquals("Lumen Circuit House", catalog.findViewById<TextView>(R.id.tv_title).text.toString())
        // Offer 201 has two catalogue pages in the backend data, and the tabs match the pages one
        // to one.
        assertEquals(2, catalog.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        assertEquals(2, catalog.findViewById<TabLayout>(R.id.tab_layout).tabCount)
        catalog.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(catalog.isFinishing)
    }

    // LoadImagePopup, CatalogImageViewSlider and ForceUpdateChecker (the published version is newer).
    @Test
    fun piecesWorkWhenCalled() {
        val host = launch(Activity::class.java)
        // The image URL is built on IMAGE_BASE_URL; tapping the image dismisses the popup.
        val popup = LoadImagePopup(host, ApiDetails().IMAGE_BASE_URL + "offers/201/main.png").apply { show() }
        assertTrue(popup.isShowing)
        popup.findViewById<View>(R.id.iv_load_image).performClick()
        assertFalse(popup.isShowing)

        // Three dummy URLs: the counts below depend only on the list size, not on the images
        // loading.
        val images = arrayListOf("a", "b", "c").map { ImagePojo().apply { image_url = it } }
        val slider = CatalogImageViewSlider(host, ArrayList(images)).apply { show() }
        assertEquals(3, slider.view_pager.adapter!!.count)
        assertEquals(3, slider.tab_layout.tabCount)
        slider.imgClose.performClick()
        assertFalse(slider.isShowing)

        var url: String? = null
        // The anonymous listener records the URL it is handed, so it can be compared after
        // check().
        ForceUpdateChecker().with(host).onUpdateNeeded(object : ForceUpdateChecker.OnUpdateNeededListener {
            override fun onUpdateNeeded(updateUrl: String?) { url = updateUrl }
        }).check()
        assertEquals("https://play.google.com/store/apps/details?id=com.peltalio", url)
    }
}
