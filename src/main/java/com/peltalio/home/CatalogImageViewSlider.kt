/*
 * Dialog with a transparent background that pages through a list of ImagePojo in a ViewPager
 * backed by CatalogImagePagerAdapter, with a linked TabLayout as a page indicator. onCreate must
 * call init before the adapter is set, because the lateinit views are bound only there. The tabs
 * are linked after the adapter exists.
 */
package com.peltalio.home

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.peltalio.R
import java.util.ArrayList

class CatalogImageViewSlider(var activity: Activity,var imageList:ArrayList<ImagePojo>): Dialog(activity) {

    lateinit var view_pager: ViewPager
    lateinit var tab_layout: TabLayout
    lateinit var imgClose: ImageView
    lateinit var imagePagerAdapter: CatalogImagePagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_catalog_image_view_slider)
        // Unlike the description popup, a touch outside this dialog dismisses it.
        setCanceledOnTouchOutside(true)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window!!.setGravity(Gravity.CENTER)
        window!!.setBackgroundDrawableResource(R.color.transparent1)
        init()
        imagePagerAdapter = CatalogImagePagerAdapter(activity, imageList)
        view_pager.setAdapter(imagePagerAdapter)
        setImageAdapter()

        imgClose.setOnClickListener {
            dismiss()
        }
    }

    private fun setImageAdapter() {
        view_pager.setCurrentItem(0)
        tab_layout.setupWithViewPager(view_pager)
        // With exactly one image the tab strip is hidden. An empty list leaves it visible but with
        // no tabs.
        if (imageList.size == 1) {
            tab_layout.visibility = View.GONE
        }
    }

    private fun init() {
        view_pager = findViewById(R.id.view_pager)
        tab_layout = findViewById(R.id.tab_layout)
        imgClose = findViewById(R.id.imgClose)
    }
}
