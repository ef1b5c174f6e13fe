/*
 * Lists a store's outlets in a RecyclerView, showing each outlet's name, location, rating and
 * picture. onBindViewHolder reads outletList at the bound position and fills the views that
 * MyViewHolder found once at creation. The view type equals the position, so a holder only serves
 * its own row.
 */
package com.peltalio.offerdetails.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.peltalio.R
import com.peltalio.common.CommonClass
import com.peltalio.offerdetails.pojo.OutletPojo

import java.util.ArrayList

class StoreAdapterOutlets(var context: Activity, var outletList: ArrayList<OutletPojo>) : RecyclerView.Adapter<StoreAdapterOutlets.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
       val itemView = LayoutInflater.from(context).inflate(R.layout.outlet_list_item,parent,false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
      return  outletList.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class MyViewHolder ( view: View) : RecyclerView.ViewHolder(view){

        var iv_logo: ImageView = itemView.findViewById(R.id.iv_logo)
        var tv_name: TextView = itemView.findViewById(R.id.tv_name)
        var tv_location: TextView = itemView.findViewById(R.id.tv_location)
        var tv_rating: TextView = itemView.findViewById(R.id.tv_rating)
        var lnr_rating: LinearLayout = itemView.findViewById(R.id.lnr_rating)
        var lnr_parent: CardView = itemView.findViewById(R.id.lnr_parent)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.tv_name.setText(outletList.get(position).name)
        holder.tv_location.setText(outletList.get(position).location)
        holder.tv_rating.setText(outletList.get(position).rating)

        // The rating badge is hidden only for an exactly empty string, and any other text keeps it
        // shown. For example, "4.1" shows the badge, while "" removes it together with its space
        // in the layout.
        if (outletList.get(position).rating != ""){
            holder.lnr_rating.visibility = View.VISIBLE
        }
        else{
            holder.lnr_rating.visibility = View.GONE
        }

        // The logo is set visible on every bind before its image is loaded with imageloading as
        // the placeholder.
        holder.iv_logo.visibility = View.VISIBLE
        CommonClass().LoadPicassoImages(outletList.get(position).image_url, holder.iv_logo, R.drawable.imageloading)

    }

}
