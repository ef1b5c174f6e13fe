/*
 * Builds the pages of an offer-details pager with the same layout as StoreViewPagerAdapter, but
 * from the offerdetails fragment classes. Position 0 gives location, 1 gives store images (as JSON
 * text), 2 gives categories, and 3 or any higher position gives outlets. setPrimaryItem passes the
 * view of a newly selected page to a WrapContentHeightViewPager container through
 * measureCurrentView.
 */
package com.peltalio.offerdetails.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.peltalio.common.WrapContentHeightViewPager
import com.peltalio.offerdetails.fragments.FragmentCategories
import com.peltalio.offerdetails.fragments.FragmentLocation
import com.peltalio.offerdetails.fragments.FragmentOutlets
import com.peltalio.offerdetails.fragments.FragmentStoreImage

import org.json.JSONArray

/**
 * A null fm throws a NullPointerException here. totalTabs is returned by getCount as given.
 */
class ViewPagerAdapter(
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
     * Each call returns a fresh fragment built from the current property values.
     */
    override fun getItem(position: Int): Fragment {

        when (position) {
            0 -> {
                return FragmentLocation.newInstance(latitude, longitude, storePlaceId, eventname, address)
            }

            1 -> {
                return FragmentStoreImage.newInstance(storeImageArray.toString())
            }
            2 -> {
                return FragmentCategories.newInstance(storeCategories)
            }

            // When totalTabs exceeds 4, later positions also reach the else branch and repeat the
            // outlets page.
            3 -> {
                return FragmentOutlets.newInstance()
            }

            else -> return FragmentOutlets.newInstance()
        }

    }

    override fun getCount(): Int {
        return totalTabs
    }

    /**
     * -1 equals no position, so the first selected page that has a view is measured.
     */
    var mCurrentPosition = -1

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)

        // The check skips re-measuring the same page and ignores containers of other types.
        if (position != mCurrentPosition && container is WrapContentHeightViewPager) {
            val fragment = `object` as Fragment

            // mCurrentPosition is set only after a view is found, so a page without a view yet is
            // tried again on a later call.
            if (fragment.view != null) {
                mCurrentPosition = position
                container.measureCurrentView(fragment.view!!)
            }
        }
    }
}
