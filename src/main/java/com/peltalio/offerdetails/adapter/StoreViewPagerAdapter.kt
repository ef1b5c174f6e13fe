/*
 * Supplies the pages of a store detail pager, built from store data passed in at construction.
 * Position 0 is a location page made from the coordinates, place id, event name and address.
 * Position 1 shows store images and position 2 shows categories. Position 3, and any later
 * position, is an outlets page. getCount returns totalTabs unchanged. setPrimaryItem hands the
 * selected page's view to a WrapContentHeightViewPager container through measureCurrentView.
 */
package com.peltalio.offerdetails.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.peltalio.common.WrapContentHeightViewPager
import com.peltalio.storedetail.fragment.StoreFragmentCategories
import com.peltalio.storedetail.fragment.StoreFragmentLocation
import com.peltalio.storedetail.fragment.StoreFragmentOutlets
import com.peltalio.storedetail.fragment.StoreFragmentStoreImage

import org.json.JSONArray

/**
 * fm must not be null, because the !! throws a NullPointerException at construction. totalTabs
 * alone sets how many pages exist.
 */
class StoreViewPagerAdapter(
    fm: FragmentManager?, var context: Context, var totalTabs: Int,
    var latitude: Double,
    var longitude: Double,
    var storePlaceId: String,
    var eventname: String,
    var address: String,
    var storeImageArray: JSONArray,
    var storeCategories: JSONArray
) : FragmentStatePagerAdapter(fm!!) {

    /**
     * A new fragment is built on every call, with the current values of the constructor
     * properties.
     */
    override fun getItem(position: Int): Fragment {

        when (position) {
            0 -> {
                return StoreFragmentLocation.newInstance(latitude, longitude, storePlaceId, eventname, address)
            }

            1 -> {
                // The image array is passed as its JSON string.
                return StoreFragmentStoreImage.newInstance(storeImageArray.toString())
            }
            2 -> {
                return StoreFragmentCategories.newInstance(storeCategories)
            }

            // With totalTabs above 4, positions 4 and up also fall to the else branch and get
            // another outlets page.
            3 -> {
                return StoreFragmentOutlets.newInstance()
            }

            else -> return StoreFragmentOutlets.newInstance()
        }

    }

    override fun getCount(): Int {
        return totalTabs
    }

    /**
     * Starts at -1, which matches no page position, so the first selected page with a view is
     * always measured.
     */
    var mCurrentPosition = -1

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)

        // Measuring only on a change of position skips repeated calls for the same page, and any
        // other container type is ignored.
        if (position != mCurrentPosition && container is WrapContentHeightViewPager) {
            val fragment = `object` as Fragment

            // The position is recorded only once the view exists, so a page whose view is not
            // built yet is measured on a later call.
            if (fragment.view != null) {
                mCurrentPosition = position
                container.measureCurrentView(fragment.view!!)
            }
        }
    }
}
