/*
 * Checks the four tab pages that the offer-details and store-details screens share, running each
 * check on both screens by looping over a pair of fragments or activities. page() moves to a page,
 * waits for pending work, then returns the one attached fragment of the requested type. The
 * offer() and store() helpers from DetailsBase grant the location permission unless a test passes
 * grant = false. map() and list() pull the map or the row list out of whichever page variant they
 * are given.
 */
package com.peltalio

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout
import com.peltalio.common.WrapContentHeightViewPager
import com.peltalio.home.ImageViewSlider
import com.peltalio.offerdetails.fragments.FragmentCategories
import com.peltalio.offerdetails.fragments.FragmentLocation
import com.peltalio.offerdetails.fragments.FragmentOutlets
import com.peltalio.offerdetails.fragments.FragmentStoreImage
import com.peltalio.storedetail.fragment.StoreFragmentCategories
import com.peltalio.storedetail.fragment.StoreFragmentLocation
import com.peltalio.storedetail.fragment.StoreFragmentOutlets
import com.peltalio.storedetail.fragment.StoreFragmentStoreImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The tabs of offer and store details. */
class DetailTabsTest : DetailsBase() {

    /** The page of type [T] once tab [tab] is chosen (the fourth, outlets, has no tab: swiped to). */
    inline fun <reified T : Fragment> page(a: Activity, tab: Int): T {
        // Indices 0 to 2 go through the tab strip. Any higher index sets the pager directly, so an
        // index past the last page is not caught here.
        if (tab < 3) a.findViewById<TabLayout>(R.id.tabLayout).getTabAt(tab)!!.select()
        else a.findViewById<WrapContentHeightViewPager>(R.id.view_pager).currentItem = tab
        // Without settling, the selected page's fragment may not be attached yet, and the lookup
        // below would find nothing.
        settle()
        // single() throws when no fragment of type T is attached, or when more than one is. A
        // missing page and a duplicated page both fail the test.
        return (a as AppCompatActivity).supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /**
     * The lookup runs in the fragment's own view, not the activity. The screen itself also holds a
     * list with the id rv_list.
     */
    fun Fragment.list() = requireView().findViewById<RecyclerView>(R.id.rv_list)

    /**
     * Any fragment that is not a FragmentLocation is cast to StoreFragmentLocation. Passing some
     * other page type throws ClassCastException.
     */
    fun map(f: Fragment): GoogleMap = if (f is FragmentLocation) f.googleMap else (f as StoreFragmentLocation).googleMap

    /** A marker (and the camera) at the store's coordinates, or at its place id's place when it has none. */
    @Test
    fun mapMarksTheStoreByCoordinatesOrByPlaceId() {
        installed()
        // Each pair holds a page's map and the position it should mark. Both positions are
        // expected once from an offer screen and once from a store screen.
        for ((map, at) in listOf(
            map(page<FragmentLocation>(offer("201"), 0)) to LatLng(13.0512, 80.2116),
            map(page<FragmentLocation>(offer("208"), 0)) to LatLng(18.5204, 73.8567),
            map(page<StoreFragmentLocation>(store("1"), 0)) to LatLng(13.0512, 80.2116),
            map(page<StoreFragmentLocation>(store("4"), 0)) to LatLng(18.5204, 73.8567))) {
            // single() also fails when there is more than one marker, so duplicate markers are
            // caught.
            assertEquals(at, map.markers.single().position)
            // The !! fails if the camera was never moved, so centring the map is part of the rule.
            assertEquals(at, map.camera!!.target)
        }
    }

    /** A 2-column grid; a tap opens the full-screen slider at that image. */
    @Test
    fun storeImagesTapOpensTheSliderAtThatImage() {
        installed()
        // Tab index 1 is the image page on both screens.
        for (list in listOf(page<FragmentStoreImage>(offer(), 1).list(), page<StoreFragmentStoreImage>(store(), 1).list())) {
            assertEquals(3, list.adapter!!.itemCount)
            assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
            // Taps position 2, the third and last of the three images. This shows the slider does
            // not simply open at the first image.
            list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<ImageView>(R.id.iv_logo).performClick()
            // The cast fails if the tap opened no dialog or a different kind of dialog.
            val slider = ShadowDialog.getLatestDialog() as ImageViewSlider
            // The slider's pager starts at the tapped index and holds all three images, not only
            // the tapped one.
            assertEquals(2, slider.view_pager.currentItem)
            assertEquals(3, slider.view_pager.adapter!!.count)
        }
    }

    /** A 3-column grid; the category's image, or a built-in icon by name when it has none. */
    @Test
    fun categoriesShowTheImageOrABuiltInIcon() {
        installed()
        // Each of these two records has exactly two categories.
        for (list in listOf(page<FragmentCategories>(offer("208"), 2).list(), page<StoreFragmentCategories>(store("4"), 2).list())) {
            assertEquals(2, list.adapter!!.itemCount)
            assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
            val footwear = list.findViewHolderForAdapterPosition(0)!!.itemView
            assertEquals("Footwear", footwear.findViewById<TextView>(R.id.tv_name).text.toString())
            // createdFromResId names the resource a drawable came from. The row therefore shows
            // the built-in apparels icon rather than a loaded image.
            assertEquals(R.drawable.apparels, shadowOf(footwear.findViewById<ImageView>(R.id.iv_logo).drawable).createdFromResId)
            val fashion = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<ImageView>(R.id.iv_logo)
            // The second row's image arrives later as a bitmap that comes from no resource, so
            // createdFromResId is -1. The test polls for it instead of asserting at once.
            waitFor { fashion.drawable is BitmapDrawable && shadowOf(fashion.drawable).createdFromResId == -1 }
        }
    }

    /** The outlet list. */
    @Test
    fun outletsListTheOutlets() {
        installed()
        // Index 3 reaches the outlets page through the pager, because it has no tab.
        for (list in listOf(page<FragmentOutlets>(offer(), 3).list(), page<StoreFragmentOutlets>(store(), 3).list())) {
            assertEquals(3, list.adapter!!.itemCount)
        }
    }

    /** Rule: without the location permission the map marks the store, leaving out the my-location layer. */
    @Test
    fun mapWithoutLocationPermissionLeavesOutMyLocation() {
        installed()
        // The screens are lambdas so each opens only when its turn comes, after the previous
        // screen's prompt and dialog are done with.
        for (screen in listOf({ offer(grant = false) }, { store(grant = false) })) {
            val a = screen()
            // The reply answers request code 7 with -1, the platform's denied result, for the
            // single permission asked.
            answer(a, 7, -1)
            // The positive button of the alert shown after the denial starts another activity,
            // which the next line answers.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Returning RESULT_CANCELED from that activity lets the screen go on loading without
            // the permission.
            shadowOf(a).receiveResult(started(a), Activity.RESULT_CANCELED, null)
            waitFor { a.findViewById<View>(R.id.nestedscrollview).isShown }
            settle()
            // single { } accepts either location page class and fails if both are attached or
            // neither is.
            val map = map((a as AppCompatActivity).supportFragmentManager.fragments.single { it is FragmentLocation || it is StoreFragmentLocation })
            assertEquals(1, map.markers.size)
            assertFalse(map.isMyLocationEnabled)
        }
    }

    /** Rule: a page whose view is made again (detached, then attached) lists its rows once. */
    @Test
    fun pagesMadeAgainListTheirRowsOnce() {
        installed()
        for (a in listOf(offer(), store())) {
            val pager = a.findViewById<WrapContentHeightViewPager>(R.id.view_pager)
            val fm = (a as AppCompatActivity).supportFragmentManager
            // Only pages 1 to 3 are rebuilt; the map page at 0 is left out.
            for (tab in 1..3) {
                pager.currentItem = tab
                settle()
                // The page was already created when the pager moved to it. Asking the adapter here
                // gets that page without reaching into the fragment manager.
                val page = pager.adapter!!.instantiateItem(pager, tab) as Fragment
                val rows = page.list().adapter!!.itemCount
                // With commitNow the detach destroys the view and the attach rebuilds it at once.
                // The page's view setup therefore runs a second time before the count below.
                fm.beginTransaction().detach(page).commitNow()
                fm.beginTransaction().attach(page).commitNow()
                // A page that appended its data each time its view was built would now report more
                // rows than before.
                assertEquals(rows, page.list().adapter!!.itemCount)
            }
        }
    }
}
