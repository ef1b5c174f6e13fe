/*
 * Pager adapter that builds one page per ImagePojo, loading its image_url into the page's
 * ImageView through CommonClass with a loading placeholder. The inflated view is the page key:
 * isViewFromObject compares it by identity, and destroyItem removes that same view from the
 * container.
 */
package com.peltalio.home

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.peltalio.R
import com.peltalio.common.CommonClass

class CatalogImagePagerAdapter(
    var context: Activity,
    var imageList: java.util.ArrayList<ImagePojo>
) :
    PagerAdapter() {
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val modelObject: ImagePojo =
            imageList.get(position)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val parent = inflater.inflate(R.layout.catalog_image, container, false)
        val item_image = parent.findViewById<ImageView>(R.id.iv_profile)

        CommonClass().loadPopupPicassoImages(
            modelObject.image_url,
            item_image,
            R.drawable.imageloading
        )
        // The page is attached to the container here, and the same view is returned as the key
        // that destroyItem later receives.
        container.addView(parent)
        return parent
    }

    override fun getCount(): Int {
        return imageList.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as View)
    }

    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view === any
    }
}
