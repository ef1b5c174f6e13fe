/*
 * Shows a store's catalog as a swipeable pager of image URLs passed in the launching intent, with
 * the store name as the title. onCreate reads the extras and wires the back arrow. setCatalogImage
 * then wraps each URL in an ImagePojo, builds the adapter and calls setImageAdapter to start at
 * page 0 and attach the tab indicator.
 */
package com.peltalio.catalog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.peltalio.BaseActivity
import com.peltalio.R
import com.peltalio.home.CatalogImagePagerAdapter
import com.peltalio.home.ImagePojo
import kotlinx.android.synthetic.main.activity_catalog.*

class CatalogActivity : BaseActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_catalog)
        // Both extras are cast to non-null types, so a missing images or storeName extra makes the
        // cast throw, and callers must supply both.
        imageList = intent.getStringArrayListExtra("images") as ArrayList<String>
        storeName = intent.getStringExtra("storeName") as String
        tv_title.text = storeName

        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        setCatalogImage()
    }

    fun setCatalogImage() {
        for (i in 0 until imageList.size) {
            val imagepojo = ImagePojo()
            imagepojo.image_url = imageList.get(i)
            // Entries are appended, so a second call would add each URL again.
            imageOfferCatalogList.add(imagepojo)
        }

        imagePagerAdapter = CatalogImagePagerAdapter(this, imageOfferCatalogList)
        view_pager.setAdapter(imagePagerAdapter)
        // Using the page count as the offscreen limit keeps every catalog page loaded instead of
        // recreating pages on each swipe.
        view_pager.setOffscreenPageLimit(imageList.size)
        setImageAdapter()
    }

    private fun setImageAdapter() {
        view_pager.setCurrentItem(0)
        tab_layout.setupWithViewPager(view_pager)

        // A single image needs no page indicator, so the tab strip is hidden.
        if (imageList.size == 1) {
            tab_layout.visibility = View.GONE
        }
    }

    var imageList = ArrayList<String>()
    lateinit var imagePagerAdapter: CatalogImagePagerAdapter
    var imageOfferCatalogList = ArrayList<ImagePojo>()
    var storeName = ""
}
