/*
 * Shows a two-column grid of store images whose paths arrive as a JSON array string under the
 * "StoreImage" argument. onCreateView reads that string and calls init, which binds a
 * StoreAdapterImage to imageList and then calls setStoreImage to fill the list. The adapter holds
 * that same list object, so refilling it and calling notifyDataSetChanged updates the grid.
 */
package com.peltalio.offerdetails.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.peltalio.BaseFragment
import com.peltalio.R
import com.peltalio.common.ApiDetails
import com.peltalio.home.HomeChildPojo
import com.peltalio.offerdetails.activity.ActivityOfferDetails
import com.peltalio.offerdetails.adapter.StoreAdapterImage
import com.peltalio.offerdetails.pojo.StoreImagePojo
import com.peltalio.viewall.ViewAllInterfaces

import org.json.JSONArray

class FragmentStoreImage : BaseFragment(), ViewAllInterfaces {

    companion object {
        /**
         * The only path here that sets the arguments onCreateView needs.
         */
        fun newInstance(storeImageArray: String): FragmentStoreImage {
            val image = FragmentStoreImage()
            val bundle = Bundle()
            bundle.putString("StoreImage", storeImageArray)
            image.arguments = bundle
            return image
        }
    }

    /**
     * Wraps imageList itself, so it sees every change setStoreImage makes to that list.
     */
    lateinit var storeImage: StoreAdapterImage
    lateinit var rv_list: RecyclerView
    lateinit var tv_error: TextView

    var imageList = ArrayList<StoreImagePojo>()
    var storeImageArray = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_store_image, container, false)
        rv_list = view.findViewById(R.id.rv_list)
        tv_error = view.findViewById(R.id.tv_error)
        // Throws if the fragment was created without arguments.
        val arguments = arguments!!
        storeImageArray = arguments.getString("StoreImage").toString()
        init()
        return view
    }
    fun init() {
        // The host activity must be ActivityOfferDetails, or these casts throw.
        storeImage = StoreAdapterImage(getActivity() as ActivityOfferDetails, imageList)
        rv_list.layoutManager = GridLayoutManager(getActivity() as ActivityOfferDetails, 2)
        rv_list.adapter = storeImage
        setStoreImage()
    }

    fun setStoreImage() {
        // Clearing first means a repeat call rebuilds the list instead of adding the entries
        // twice.
        imageList.clear()
        try {
            // An exception here or in the loop skips any entries not yet added and goes on to the
            // visibility check.
            var mainArray = JSONArray(storeImageArray)
            if (mainArray.length() > 0) {
                for (i in 0..mainArray.length() - 1) {
                    var newPojo = StoreImagePojo()
                    // For example, ["a.jpg","b.jpg"] gives two items, each being IMAGE_BASE_URL
                    // followed by its path.
                    newPojo.image_url = ApiDetails().IMAGE_BASE_URL + commonTextValidations.ReplaceNull(mainArray.getString(i))
                    imageList.add(newPojo)
                }                   }
        } catch (ex: Exception) {

        }
        // With no items, the grid is hidden and tv_error is shown instead.
        if (imageList.size > 0) {
            rv_list.visibility = View.VISIBLE
            tv_error.visibility = View.GONE
            storeImage.notifyDataSetChanged()
        } else {
            rv_list.visibility = View.GONE
            tv_error.visibility = View.VISIBLE
        }
    }

    override fun onClick(type: String, childPojo: HomeChildPojo) {

    }
}
