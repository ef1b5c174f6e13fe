/*
 * Supplies a ViewPager with one inflated image page per ImagePojo, loading each URL through
 * CommonClass with a loading placeholder. The type string switches between two modes: any value
 * other than "viewer" uses LoadPicassoImages and opens an ImageViewSlider dialog when tapped,
 * while "viewer" uses loadPopupPicassoImages and ignores taps.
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

class ImagePagerAdapter(
    var context: Activity,
    var imageList: ArrayList<ImagePojo>,
    var type:String
) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val pojo = imageList[position]

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val itemView: View = inflater.inflate(R.layout.home_image, container, false)

        val imgProfile: ImageView = itemView.findViewById(R.id.iv_profile)

        if (!type.equals("viewer")) {
            CommonClass().LoadPicassoImages(
                pojo.image_url,
                imgProfile,
                R.drawable.imageloading
            )
        }else{
            CommonClass().loadPopupPicassoImages(
                pojo.image_url,
                imgProfile,
                R.drawable.imageloading
            )
        }
        // Inside the full-screen viewer a tap does not open another slider
        imgProfile.setOnClickListener {
            if (!type.equals("viewer")){
                // Passing the same list and this page's position makes the dialog open on the
                // tapped image.
                ImageViewSlider(context, imageList, position).show()
            }
        }

        // The page must be added to the container here, and the returned view is the key that
        // isViewFromObject compares by identity and destroyItem later removes.
        container.addView(itemView)
        return itemView
    }


    override fun getCount(): Int {
        return imageList.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }


    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
