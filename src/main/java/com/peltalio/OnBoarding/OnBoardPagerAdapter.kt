/*
 * Supplies a ViewPager with one page per drawable id in imageList. Each page inflates the
 * home_image layout and shows its drawable. The page view itself is the key object that
 * isViewFromObject and destroyItem get back.
 */
package com.peltalio.OnBoarding

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.peltalio.R

/**
 * One intro drawable per page.
 */
class OnBoardPagerAdapter(
    var context: Activity,
    var imageList: ArrayList<Int>
) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is false because the pager adds the view itself just below; inflating
        // attached would return the container, not the page.
        val itemView: View = inflater.inflate(R.layout.home_image, container, false)
        itemView.findViewById<ImageView>(R.id.iv_profile).setImageResource(imageList[position])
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
