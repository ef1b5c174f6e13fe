/*
 * Lists a store's outlets in a vertical RecyclerView, with an error text as the other view.
 * onCreateView finds both views and calls init, which builds the adapter over outletList, attaches
 * it with a linear layout manager and then fills the list through setOutlet. The adapter must be
 * attached before setOutlet runs, because setOutlet notifies it after changing the list.
 */
package com.peltalio.offerdetails.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.peltalio.BaseFragment
import com.peltalio.R
import com.peltalio.offerdetails.activity.ActivityOfferDetails
import com.peltalio.offerdetails.adapter.StoreAdapterOutlets
import com.peltalio.offerdetails.pojo.OutletPojo

class FragmentOutlets : BaseFragment() {
    lateinit var rv_list:RecyclerView
    lateinit var tv_error: TextView
    lateinit var outletAdapter: StoreAdapterOutlets
    /**
     * Belongs to the fragment instance, so it outlives each view that onCreateView makes.
     */
    var outletList:ArrayList<OutletPojo> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_outlets, container, false)

        rv_list = view.findViewById(R.id.rv_list)
        tv_error = view.findViewById(R.id.tv_error)
        init()

        return view
    }

fun init(){
    // Both casts require the host activity to be ActivityOfferDetails; any other host throws
    // ClassCastException here.
    outletAdapter =
        StoreAdapterOutlets(activity as ActivityOfferDetails, outletList)
    rv_list.setLayoutManager(LinearLayoutManager(activity as ActivityOfferDetails))
    rv_list.setAdapter(outletAdapter)

    setOutlet()
}
    /**
     * Fills the list with three fixed sample outlets, emptying it first, so a view made again
     * shows them once.
     */
    fun setOutlet(){
        outletList.clear()
        var pojo = OutletPojo()
        pojo.name = "Example Fabrics"
        pojo.location = "1A, Sample Nagar, Example Town, Sample City 600000"
        pojo.rating = "4.0"
        pojo.image_url = "https://images.example/outlet-1.jpg"
        outletList.add(pojo)

        var pojo1 = OutletPojo()
        pojo1.rating = "3.9"
        pojo1.name = "Example Fabrics"
        pojo1.location = "2, Example Road, Sample Colony, Sample City 600000"
        pojo1.image_url = "https://images.example/outlet-2.jpg"
        outletList.add(pojo1)

        var pojo2 = OutletPojo()
        pojo2.rating = "4.0"
        pojo2.name = "Example Fabrics"
        pojo2.location = "3, Sample Street, Example Colony, Sample City 600000"
        pojo2.image_url = "https://images.example/outlet-3.jpg"
        outletList.add(pojo2)

        // A filled list shows the RecyclerView and hides the error text, and notifyDataSetChanged
        // makes the adapter rebind every row.
        if (outletList.size > 0) {
            rv_list.setVisibility(View.VISIBLE)
            tv_error.setVisibility(View.GONE)
            outletAdapter.notifyDataSetChanged()
        } else {
            rv_list.setVisibility(View.GONE)
            tv_error.setVisibility(View.VISIBLE)
        }
}

    companion object {

        /**
         * Takes no arguments, because the outlets come from setOutlet rather than from a bundle.
         */
        fun newInstance() =
            FragmentOutlets()
    }
}
