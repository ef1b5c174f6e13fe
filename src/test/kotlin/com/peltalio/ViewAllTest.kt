/*
 * Opens ActivityViewAll with the "type", "id" and optional "category_id" extras, as the home feed,
 * offer details and the categories tab do. It checks each section's item count and row names, the
 * activity a row tap starts with its Offerid or Storeid extra, and a category's empty state.
 * count() waits for the adapter and settles, so row() and name() can then read laid-out view
 * holders.
 */
package com.peltalio

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peltalio.offerdetails.activity.ActivityOfferDetails
import com.peltalio.storedetail.activity.ActivityStoreDetails
import com.peltalio.viewall.ActivityViewAll
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** View all of one section, opened as the home feed, offer details or the categories tab open it. */
class ViewAllTest : AppTest() {

    /**
     * Every test needs the installed state, so it is set here before each one.
     */
    @Before
    fun install() = installed()

    /**
     * id defaults to "home"; category_id is added only when category is given.
     */
    fun open(type: String, id: String = "home", category: String? = null): ActivityViewAll {
        val intent = Intent(app, ActivityViewAll::class.java).putExtra("type", type).putExtra("id", id)
        category?.let { intent.putExtra("category_id", it) }
        return launch(ActivityViewAll::class.java, intent)
    }

    fun list(a: ActivityViewAll) = a.findViewById<RecyclerView>(R.id.rv_list)
    /**
     * The adapter is set asynchronously; waiting for it and then settling lets itemCount reflect
     * the loaded list and lays the rows out for row().
     */
    fun count(a: ActivityViewAll): Int { waitFor { list(a).adapter != null }; settle(); return list(a).adapter!!.itemCount }
    /**
     * The !! fails if that position has not been laid out, so row() must come after count() has
     * settled.
     */
    fun row(a: ActivityViewAll, i: Int) = list(a).findViewHolderForAdapterPosition(i)!!.itemView
    fun name(a: ActivityViewAll, i: Int) = row(a, i).findViewById<TextView>(R.id.tv_name).text.toString()

    // Hourly and Top Stores lists, a tap opens the right offer or store, back.
    @Test
    fun listsASectionAndOpensItsItems() {
        val hourly = open("Hourly Deals")
        assertEquals("Hourly Deals", hourly.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(2, count(hourly))
        assertEquals(listOf("Flash Hour: 30% off headphones", "Happy Hour Thali"), listOf(name(hourly, 0), name(hourly, 1)))
        row(hourly, 1).performClick()
        // The second hourly row, "Happy Hour Thali", opens offer "204".
        started(hourly).let { assertEquals(ActivityOfferDetails::class.java.name, it.component!!.className); assertEquals("204", it.getStringExtra("Offerid")) }
        hourly.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(hourly.isFinishing)

        val stores = open("Top Stores")
        assertEquals(3, count(stores))
        assertEquals("Petal & Pine Apothecary", name(stores, 2))
        row(stores, 2).performClick()
        started(stores).let { assertEquals(ActivityStoreDetails::class.java.name, it.component!!.className); assertEquals("3", it.getStringExtra("Storeid")) }
    }

    // Daily, Popular and Latest list all, Related leaves out the offer it came from.
    @Test
    fun eachSectionListsItsOffersAndRelatedLeavesOutTheCurrentOne() {
        // Each label is opened separately, giving 2, 6 and 6 items.
        assertEquals(listOf(2, 6, 6), listOf("Daily Deals", "Popular Offers", "Latest Offers").map { count(open(it)) })
        // "201" is the current offer's id, so the related list holds five offers without 201.
        val related = open("Related Offers", "201")
        assertEquals(5, count(related))
        assertEquals("Happy Hour Thali", name(related, 0))
    }

    // Rule: a category's offers, or "No Offers Found!" when it has none here.
    @Test
    fun categoryOffersAndTheirEmptyState() {
        // Both the id and the category_id are "1", and three offers are listed.
        val electronics = open("Offers", "1", "1")
        assertEquals(3, count(electronics))
        assertEquals("Lumen Circuit House", name(electronics, 0))
        row(electronics, 0).performClick()
        assertEquals("201", started(electronics).getStringExtra("Offerid"))

        val footwear = open("Offers", "5", "5")
        // Category "5" has no offers, so the test waits for the error text to become visible while
        // the list is GONE.
        waitFor { footwear.findViewById<View>(R.id.tv_error).visibility == View.VISIBLE }
        assertEquals("No Offers Found!", footwear.findViewById<TextView>(R.id.tv_error).text.toString())
        assertEquals(View.GONE, list(footwear).visibility)
    }
}
