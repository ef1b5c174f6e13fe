/*
 * Shows a three-image introduction, then opens the dashboard. onCreate binds the pager and tab
 * indicator, fills imageList with three drawables, gives it to OnBoardPagerAdapter and links the
 * indicator to the pager. A page listener relabels the button and hides Skip on the last page, and
 * the button's click handler reads that label to choose between moving forward and leaving.
 */
package com.peltalio.OnBoarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.peltalio.BaseActivity
import com.peltalio.R
import com.peltalio.common.CommonClass
import com.peltalio.dashboard.ActivityDashboard
import kotlinx.android.synthetic.main.activity_on_boarding.*

class OnBoardingActivity : BaseActivity() {

    lateinit var view_pager: ViewPager
    lateinit var tab_layout: TabLayout
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding)
        // init must run before the pager and tab layout are used below, because reading a lateinit
        // property before it is assigned throws.
        init()

        imageList.add(R.drawable.intro_1)
        imageList.add(R.drawable.intro_2)
        imageList.add(R.drawable.intro_3)

        imagePagerAdapter = OnBoardPagerAdapter(this, imageList)
        view_pager.setAdapter(imagePagerAdapter)
        tab_layout.setupWithViewPager(view_pager)

        // Skip opens the dashboard, plays the transition animation and finishes this activity, so
        // Back does not return to the intro.
        txtSkip.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?){
                val intent =  Intent(this@OnBoardingActivity, ActivityDashboard::class.java)
                startActivity(intent)
                CommonClass().StartActivityAnimation(this@OnBoardingActivity)
                finish()
            }
        })

        btnNext.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?){
                // The label set in onPageSelected picks the branch: while it reads Next, the pager
                // moves one page on; otherwise the dashboard opens exactly as it does for Skip.
                if(btnNext.text.equals("Next")){
                    view_pager.setCurrentItem(view_pager.getCurrentItem() + 1)
                }else{
                    val intent =  Intent(this@OnBoardingActivity, ActivityDashboard::class.java)
                    startActivity(intent)
                    CommonClass().StartActivityAnimation(this@OnBoardingActivity)
                    finish()
                }
            }
        })

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
               // With three images the last index is 2, so selecting page 2 shows Enter and hides
               // Skip, and swiping back to page 0 or 1 restores Next and Skip.
               if(imageList.size-1 == position){
                   btnNext.text = "Enter"
                   txtSkip.visibility = View.GONE
               }else{
                   btnNext.text = "Next"
                   txtSkip.visibility = View.VISIBLE
               }
            }
        })
    }

    private fun init() {
        view_pager = findViewById<ViewPager>(R.id.view_pager)
        tab_layout = findViewById<TabLayout>(R.id.tab_layout)
    }

    var imageList = ArrayList<Int>()
    lateinit var imagePagerAdapter: OnBoardPagerAdapter
}
