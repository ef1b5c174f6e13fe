/*
 * Shows a store's categories in a three-column grid, or an error text when none can be shown.
 * newInstance stores the categories as JSON text in the arguments. onCreateView reads that text
 * back and binds the views, then calls init. init attaches an adapter over categoryList and runs
 * setCategory, which parses the text into CategoryPojo entries and switches between grid and error
 * text. The adapter and the fragment share one list instance, so notifyDataSetChanged alone shows
 * the newly parsed entries.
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
import com.peltalio.offerdetails.activity.ActivityOfferDetails
import com.peltalio.offerdetails.adapter.StoreAdapterCategories
import com.peltalio.offerdetails.pojo.CategoryPojo

import java.util.ArrayList

import org.json.JSONArray

class FragmentCategories : BaseFragment() {
    lateinit var rv_list: RecyclerView
    lateinit var tv_error: TextView
    lateinit var categoryAdapter: StoreAdapterCategories
    /**
     * The adapter keeps this same list, so it is changed in place and never reassigned.
     */
    var categoryList = ArrayList<CategoryPojo>()
    var storeCategory: String = ""


    companion object {

        /**
         * Bundle cannot hold a JSONArray, so it is stored as JSON text and parsed again in
         * setCategory.
         */
        fun newInstance(storeCategories: JSONArray): FragmentCategories {
            val args = Bundle()
            args.putString("StoreCategory", storeCategories.toString())
            val fragment = FragmentCategories()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.fragment_categories, container, false)

        this.rv_list = view.findViewById<RecyclerView>(R.id.rv_list)
        this.tv_error = view.findViewById<TextView>(R.id.tv_error)
        // arguments must be set, as newInstance does, or !! throws. A missing key gives null,
        // which toString turns into the text "null". That text fails to parse as an array, so the
        // error text is shown.
        this.storeCategory = arguments!!.getString("StoreCategory").toString()
        // init uses rv_list and tv_error, so it must run after they are assigned above.
        init()

        return view
    }

    fun init() {
        // The cast throws a ClassCastException unless the host activity is ActivityOfferDetails.
        categoryAdapter = StoreAdapterCategories(activity as ActivityOfferDetails, categoryList)
        rv_list.layoutManager = GridLayoutManager(activity as ActivityOfferDetails, 3)
        rv_list.adapter = categoryAdapter

        setCategory()

    }




    fun setCategory() {
        // A parse error ends the loop; entries added before it stay in the list and are shown.
        // The list is emptied first, since a view made again runs this again on the same list.
        categoryList.clear()
        try {
            val jArray = JSONArray(storeCategory)
            if (jArray.length() > 0) {
                for (i in 0 until jArray.length()) {
                    val category = CategoryPojo()
                    // getJSONObject throws for an element that is not an object, which stops
                    // parsing at that element.
                    val jsonCategory = jArray.getJSONObject(i)
                    category.name = commonTextValidations.ReplaceNull(jsonCategory.optString("category_name"))
                    category.id = commonTextValidations.ReplaceNull(jsonCategory.optString("category_id"))
                    // The category image path is appended to IMAGE_BASE_URL, and a new ApiDetails
                    // is created for each entry.
                    category.image_url = ApiDetails().IMAGE_BASE_URL +
                                commonTextValidations.ReplaceNull(jsonCategory.optString("category_image"))
                    categoryList.add(category)
                }
            }
        } catch (e: Exception) {
        }
        // For example, the text "[]" yields no entries, so the grid is hidden and tv_error is
        // shown without notifying the adapter.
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
