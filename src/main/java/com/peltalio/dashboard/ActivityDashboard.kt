/*
 * Wires the dashboard's controls in onCreate: a tap on the location label leads to location
 * search, and each bottom-navigation tap swaps a freshly created fragment into frame_container.
 * The first fragment is chosen only after the listeners are set, and only when a location is
 * stored.
 */
package com.peltalio.dashboard

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.peltalio.Account.FragmentAccount
import com.peltalio.BaseActivity
import com.peltalio.Categories.FragmentMainCategories
import com.peltalio.LocationAccess.LocationSearchActivity
import com.peltalio.R
import com.peltalio.common.CommonClass
import com.peltalio.home.FragmentHome
import com.peltalio.utils.extension.getPrefLocation

/**
 * Hosts Home, Categories and Account behind a bottom navigation, and shows the chosen location.
 * Without a stored location it opens location search, which opens a new dashboard once chosen.
 */
class ActivityDashboard : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        findViewById<TextView>(R.id.tv_location).text = getPrefLocation()
        findViewById<TextView>(R.id.tv_location).setOnClickListener { openLocationSearch() }

        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.nav_categories -> showFragment(FragmentMainCategories.newInstance())
                R.id.nav_account -> showFragment(FragmentAccount.newInstance())
                else -> showFragment(FragmentHome.newInstance())
            }
            // Returning true marks the tapped item as selected.
            true
        }

        if (getPrefLocation() == "") {
            openLocationSearch()
        } else if (savedInstanceState == null) {
            // On recreation the fragment manager restores the fragment shown before, so Home is
            // added only on a first start.
            showFragment(FragmentHome.newInstance())
        }
    }

    private fun showFragment(fragment: Fragment) {
        // replace keeps a single fragment in the frame; with no back-stack entry, Back leaves the
        // dashboard rather than stepping through tabs.
        supportFragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit()
    }

    private fun openLocationSearch() {
        startActivity(Intent(this, LocationSearchActivity::class.java))
        CommonClass().StartActivityAnimation(this)
        // Finishing means the dashboard is not left behind location search.
        finish()
    }
}
