/*
 * RecyclerView adapter for home-screen sections. Each HomeParentPojo becomes a header, a nested
 * list of its subMenuList shown through HomeChildAdapter, and a view-all link. Sections whose sub
 * list is empty are collapsed rather than removed. The view-all link opens ActivityViewAll,
 * passing the section header as type along with this adapter's id.
 */
package com.peltalio.home

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.peltalio.R
import com.peltalio.common.CommonClass
import com.peltalio.viewall.ActivityViewAll
import java.util.ArrayList

class HomeParentAdapter(
    var context: Activity,
    var searchList: ArrayList<HomeParentPojo>,
    var id: String
) :
    RecyclerView.Adapter<HomeParentAdapter.MyViewHolder>() {

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var tv_header: TextView = itemView.findViewById(R.id.tv_header)
        var tv_view_all: TextView = itemView.findViewById(R.id.tv_view_all)
        var rv_list: RecyclerView = itemView.findViewById(R.id.rv_list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.home_parent_list_item, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {

        return searchList.size
    }

    /**
     * Returning the position as the view type gives each row its own type, so a holder is only
     * recycled for the same position.
     */
    override fun getItemViewType(position: Int): Int {

        return position
    }

    override fun getItemId(position: Int): Long {

        return position.toLong()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val searchHomeParentPojo: HomeParentPojo = searchList[position]

        holder.tv_header.text = CommonClass().capitalizeWords(searchHomeParentPojo.headerName)

        if (searchHomeParentPojo.subMenuList.size>0) {
            holder.tv_header.visibility = View.VISIBLE
            holder.rv_list.visibility = View.VISIBLE
            // Only a header equal to "Top Stores" gets a three-column grid; every other section
            // scrolls horizontally.
            if (searchHomeParentPojo.headerName == "Top Stores") {
                holder.rv_list.layoutManager = GridLayoutManager(context, 3)
            }
            else {
                holder.rv_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            }
            // A new child adapter is created on every bind and receives this row's position and
            // header name.
            holder.rv_list.adapter = HomeChildAdapter(context,searchHomeParentPojo.subMenuList,position,searchHomeParentPojo.headerName)
            holder.rv_list.setNestedScrollingEnabled(false)
        }
        else {

            // The view-all link is not hidden here, so a collapsed section still shows it and
            // still responds to it.
            holder.tv_header.visibility = View.GONE
            holder.rv_list.visibility = View.GONE

        }

        holder.tv_view_all.setOnClickListener {

            val intent = Intent(context, ActivityViewAll::class.java)
            intent.putExtra("type",searchHomeParentPojo.headerName)
            intent.putExtra("id",id)
            context.startActivity(intent)
            CommonClass().StartActivityAnimation(context)
        }
    }

}
