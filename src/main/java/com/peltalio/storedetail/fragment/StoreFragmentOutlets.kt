/*
 * Lists a store's outlets in a vertical RecyclerView and shows an error text instead when the list
 * is empty. onCreateView binds both views and then calls init, which passes outletList to a new
 * adapter and then fills the list. setOutlet clears and refills that same list instance and calls
 * notifyDataSetChanged rather than assigning a new list. The host activity must be
 * ActivityStoreDetails, because init casts to it.
 */
package com.peltalio.storedetail.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.peltalio.BaseFragment
import com.peltalio.R
import com.peltalio.offerdetails.adapter.StoreAdapterOutlets
import com.peltalio.offerdetails.pojo.OutletPojo
import com.peltalio.storedetail.activity.ActivityStoreDetails

class StoreFragmentOutlets : BaseFragment() {
    lateinit var rv_list: RecyclerView
    /**
     * This is the instance handed to the adapter in init, and setOutlet only mutates it in place.
     */
    var outletList: ArrayList<OutletPojo> = ArrayList()
    lateinit var outletAdapter: StoreAdapterOutlets
    lateinit var tv_error: TextView

    companion object {
        fun newInstance(): StoreFragmentOutlets {
            return StoreFragmentOutlets()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_outlets, container, false)

        rv_list = view.findViewById(R.id.rv_list)
        tv_error = view.findViewById(R.id.tv_error)

        // init must run after both findViewById calls, because setOutlet touches rv_list and
        // tv_error.
        init()
        return view
    }

    fun init() {
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        outletAdapter = StoreAdapterOutlets(
            (activity as ActivityStoreDetails),
            outletList
        )

        rv_list.layoutManager = LinearLayoutManager((activity as ActivityStoreDetails))
        rv_list.adapter = outletAdapter

        setOutlet()
    }

    // Fills the list with fixed sample outlets
    fun setOutlet() {
        // Clearing first keeps repeated calls from duplicating entries, so every call leaves
        // exactly three outlets.
        outletList.clear()

        var obj = OutletPojo()
        obj.name = "Harbor Fabrics"
        obj.location = "12 Maple Street, Springfield 10001"
        obj.rating = "4.0"
        obj.image_url = "https://lh5.googleusercontent.com/p/AF1QipPslutC_A3YFXVe7k2NjGzICbaOHgnJbay49iMw=s516-k-no"

        outletList.add(obj)

        var obj1 = OutletPojo()
        obj1.rating = "3.9"
        obj1.name = "Harbor Fabrics"
        obj1.location = "48 Oak Avenue, Springfield 10002"
        obj1.image_url = "https://lh5.googleusercontent.com/p/AF1QipPUSq1E_p4C3dpcPD0KPCsOMGVqGflvASHrihaf=s508-k-no"

        outletList.add(obj1)

        var obj2 = OutletPojo()
        obj2.rating = "4.0"
        obj2.name = "Harbor Fabrics"
        obj2.location = "7 Pine Road, Springfield 10002"
        obj2.image_url = "https://lh5.googleusercontent.com/p/AF1QipP0pY5Ag2HuuWM-taWXp6gxFWGfE_lHjc_M-R-2=s508-k-no"

        outletList.add(obj2)

        // With the three fixed entries, size is 3 and the list branch is taken; the error text
        // appears only if the list ends up empty.
        if (outletList.size > 0) {
            rv_list.visibility = View.VISIBLE
            tv_error.visibility = View.GONE
            outletAdapter.notifyDataSetChanged()
        } else {
            rv_list.visibility = View.GONE
            tv_error.visibility = View.VISIBLE
        }
    }
}
