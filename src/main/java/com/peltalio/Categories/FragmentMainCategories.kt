/*
 * Shows the categories as a three-column grid inside the dashboard, and opens a view-all screen
 * when one is tapped. Creating the view inflates the layout and finds the list and error text;
 * then init requests categories, sending the stored access token as an Authorization header and
 * the stored location as a parameter. The reply string reaches setCategories through
 * valuesfromServer. That method fills searchList, builds a CategoryAdapter over it, and shows
 * either the grid or the error text.
 */
package com.peltalio.Categories

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quanerio.ApiCall.BackGroundTask
import com.quanerio.ApiCall.GetValuesFromApi
import com.peltalio.BaseFragment
import com.peltalio.R
import com.peltalio.common.ApiDetails
import com.peltalio.dashboard.ActivityDashboard
import com.peltalio.home.HomeChildPojo
import com.peltalio.utils.extension.getPrefAccessToken
import com.peltalio.utils.extension.getPrefLocation
import com.peltalio.viewall.ActivityViewAll

import org.json.JSONObject

/**
 * Serves as its own tap handler for the adapter and as its own receiver for server replies, and
 * every cast below needs the host activity to be an ActivityDashboard.
 */
class FragmentMainCategories: BaseFragment(), CategoryInterfaces, GetValuesFromApi {

    /**
     * Rows shown in the grid, rebuilt from each successful reply.
     */
    var searchList: ArrayList<HomeChildPojo> = ArrayList()
    lateinit var rv_list : RecyclerView
    var type = ""
    lateinit var tv_error : TextView

    lateinit var categoryAdapter : CategoryAdapter
    companion object {
        fun newInstance() = FragmentMainCategories()
    }

    /**
     * Each tapped category opens ActivityViewAll with a type of Offers, and the category's id goes
     * under both category_id and id.
     */
    override fun onClick(type: String, childPojo: HomeChildPojo) {
         Intent(activity, ActivityViewAll::class.java).also {

            it.putExtra("type", "Offers")
            it.putExtra("category_id",childPojo.id)
            it.putExtra("id",childPojo.id)
            startActivity(it)
        }

    }

    /**
     * Every reply goes to setCategories, whatever the flag.
     */
    override fun valuesfromServer(context: Context, values: String, flag: String) {
        setCategories(values)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_categories, container, false)
        rv_list = view.findViewById(R.id.rv_list)
        tv_error = view.findViewById(R.id.tv_error)



        init()
        return view
    }

    fun init(){
        // The request URL comes from GET_CATEGORIES inside apiCall, and Categories is only the api
        // name passed along.
        apiCall("Categories", ApiDetails().GET_METHOD)
    }

    fun apiCall(apiName : String, apiType : String){
        // Without a connection, no request is made and the network error text takes the list's
        // place.
        val checkConnection = commonTextValidations.checkInternetConnection((activity as ActivityDashboard))
        if (checkConnection){
            val jsonObjectHeader = JSONObject()
            val jsonParams = JSONObject()
            jsonObjectHeader.put("Authorization", activity.getPrefAccessToken())
            jsonParams.put("location", activity.getPrefLocation())
            // The header and params go as JSON strings, and this is passed as the GetValuesFromApi
            // receiver.
            BackGroundTask((activity as ActivityDashboard), false , this, apiType, apiName).execute(ApiDetails().GET_CATEGORIES, jsonParams.toString(), jsonObjectHeader.toString())
        }
        else{
            rv_list.visibility = View.GONE
            tv_error.visibility = View.VISIBLE
            tv_error.text = (activity as ActivityDashboard).resources.getString(R.string.network_error)
        }
    }

    fun setCategories(values : String){

        // An empty reply leaves the screen unchanged.
        if (values != ""){
            try {

                val jsonObject = JSONObject(values)
                // If status_code is missing, getString throws, which lands in the catch and shows
                // the network error.
                val status_code = jsonObject.getString("status_code")
                val message = jsonObject.optString("message")

                // A status other than 200 skips parsing, so the adapter below is built over
                // whatever searchList already held.
                if (status_code == "200"){
                    val jsonArray = jsonObject.getJSONArray("data")
                    if (jsonArray.length() > 0){
                        // The rows of an earlier reply are replaced, not added to.
                        searchList.clear()
                        for (i in 0 until jsonArray.length()){
                            val jsonObjectData = jsonArray.getJSONObject(i)
                            val categoryListPojo = HomeChildPojo()
                            // For a missing field, optString gives an empty string before
                            // ReplaceNull, and the slug is stored in location.
                            categoryListPojo.name = commonTextValidations.ReplaceNull(jsonObjectData.optString("category_name"))
                            categoryListPojo.location = commonTextValidations.ReplaceNull(jsonObjectData.optString("category_slug"))
                            categoryListPojo.id = commonTextValidations.ReplaceNull(jsonObjectData.optString("category_id"))

                            searchList.add(categoryListPojo)
                        }

                        // A fixed extra tile follows the server's rows, so three categories from
                        // the server give a grid of four.
                        val categoryListPojo = HomeChildPojo()
                        categoryListPojo.name = "Exclusive for Malls"
                        categoryListPojo.location = ""
                        categoryListPojo.id = "101"

                        searchList.add(categoryListPojo)
                    }
                    else{
                        // An empty data array shows the no-location text and returns before any
                        // adapter is set.
                        rv_list.visibility = View.GONE
                        tv_error.visibility = View.VISIBLE
                        tv_error.text = (activity as ActivityDashboard).resources.getString(R.string.no_location)
                        return
                    }
                }
                categoryAdapter = CategoryAdapter(
                    (activity as ActivityDashboard),
                    this,
                    searchList
                )
                // With three columns, seven tiles fill two full rows and put one tile on a third.
                rv_list.layoutManager = GridLayoutManager(context, 3)
                rv_list.adapter = categoryAdapter
                rv_list.visibility = View.VISIBLE
                tv_error.visibility = View.GONE
            }catch (e : Exception){
                // Any parse error, such as data being absent or not an array, hides the grid and
                // shows the network error.
                rv_list.visibility = View.GONE
                tv_error.visibility = View.VISIBLE
                tv_error.setText(R.string.network_error)
            }
        }

    }
}
