/*
 * Shows a centred, full-width dialog with a transparent background that pages through the given
 * images, starting at the supplied position. onCreate must look up the views through init before
 * it builds a viewer-mode ImagePagerAdapter. The adapter must be attached before setImageAdapter
 * selects the start page and links the tab indicator. A tap outside the dialog or on the close
 * icon dismisses it.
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

class ImageViewSlider(var activity: Activity,var imageList: ArrayList<ImagePojo>,var position:Int) : Dialog(activity) {

    lateinit var view_pager:ViewPager
    lateinit var tab_layout:TabLayout
    lateinit var imgClose:ImageView
    lateinit var imagePagerAdapter:ImagePagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_view_slider)
        setCanceledOnTouchOutside(true)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window!!.setGravity(Gravity.CENTER)
        window!!.setBackgroundDrawableResource(R.color.transparent1)
        init()


        imagePagerAdapter = ImagePagerAdapter(activity,imageList,"viewer")
        view_pager.adapter = imagePagerAdapter

        setImageAdapter()
        imgClose.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                dismiss()
            }
        })
    }

    private fun setImageAdapter() {
        // This only takes effect because onCreate attached the adapter first, since a ViewPager
        // without an adapter ignores a new current item.
        view_pager.currentItem = position
        // Builds one tab per adapter page, so the indicator has one entry per image.
        tab_layout.setupWithViewPager(view_pager)

        // A single image needs no page indicator
        if (imageList.size ==1){
            tab_layout.visibility = View.GONE
        }
    }

    private fun init(){
        view_pager = findViewById(R.id.view_pager)
        tab_layout = findViewById(R.id.tab_layout)
        imgClose = findViewById(R.id.imgClose)
    }
}
