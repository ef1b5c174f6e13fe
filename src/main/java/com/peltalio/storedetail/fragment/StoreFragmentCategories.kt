/*
 * Shows a store's categories in a three-column grid, or an error text when there are none.
 * newInstance puts the categories into the arguments as JSON text. onCreateView reads that text
 * back and calls init, which binds the adapter to categoryList and then calls setCategory to fill
 * the list and choose which view is visible. The host must be ActivityStoreDetails, and the
 * fragment must be created with arguments.
 */
package com.peltalio.storedetail.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.peltalio.BaseFragment
import com.peltalio.R
import com.peltalio.common.ApiDetails
import com.peltalio.offerdetails.adapter.StoreAdapterCategories
import com.peltalio.offerdetails.pojo.CategoryPojo
import com.peltalio.storedetail.activity.ActivityStoreDetails

import java.util.ArrayList

import org.json.JSONArray

class StoreFragmentCategories : BaseFragment() {

    /**
     * The adapter holds this same list object, so it is changed in place and never reassigned.
     */
    var categoryList: ArrayList<CategoryPojo> = ArrayList()
    lateinit var rv_list: RecyclerView
    lateinit var categoryAdapter: StoreAdapterCategories
    lateinit var tv_error:TextView
    var storeCategory:String = ""
    companion object{
        /**
         * Categories travel as JSON text in the arguments bundle so they survive fragment
         * recreation. setCategory parses them again.
         */
        fun newInstance(storeCategories: JSONArray): StoreFragmentCategories {
            val myFragment = StoreFragmentCategories()
            val args = Bundle()
            args.putString("StoreCategory", storeCategories.toString())
            myFragment.arguments = args
            return myFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_categories, container, false)
        rv_list = v.findViewById(R.id.rv_list)
        tv_error = v.findViewById(R.id.tv_error)
        // The !! throws if there are no arguments. A missing key turns into the text "null", which
        // JSONArray rejects; that error is logged and the error text is shown.
        storeCategory=arguments!!.getString("StoreCategory").toString()
        init()
        return v
    }

    fun init() {
        // The cast throws ClassCastException if another activity hosts this fragment.
        var activity = activity as ActivityStoreDetails
        categoryAdapter = StoreAdapterCategories(activity, categoryList)
        rv_list.layoutManager = GridLayoutManager(activity, 3)
        rv_list.adapter = categoryAdapter

        setCategory()
    }

    fun setCategory() {
        // A malformed string or entry is only logged. Items added before the failure stay in the
        // list. The list is emptied first, since a view made again runs this again.
        categoryList.clear()
        try{
        val storeCategories =
            JSONArray(storeCategory)
        if (storeCategories.length() > 0) {
            for (i in 0 until storeCategories.length()) {
                val category = CategoryPojo()
                val jsonCategory = storeCategories.getJSONObject(i)
                category.name =  commonTextValidations.ReplaceNull(jsonCategory.optString("category_name"))
                category.id =  commonTextValidations.ReplaceNull(jsonCategory.optString("category_id"))
                // Each image URL is IMAGE_BASE_URL followed by the category_image value from the
                // entry.
                category.image_url =  ApiDetails().IMAGE_BASE_URL + commonTextValidations.ReplaceNull(jsonCategory.optString("category_image"))
                categoryList.add(category)
            }
        }
        }catch (e:Exception){
            Log.e("categore",e.message)
        }

        // The adapter is notified only when there are items; an empty list hides the grid and
        // shows tv_error instead.
        if (categoryList.size > 0) {
            rv_list.visibility = View.VISIBLE
            tv_error.visibility = View.GONE
            categoryAdapter.notifyDataSetChanged()
        } else {
            rv_list.visibility = View.GONE
            tv_error.visibility = View.VISIBLE
        }

    }


}
