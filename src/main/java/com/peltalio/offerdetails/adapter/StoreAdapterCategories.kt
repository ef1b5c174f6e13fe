/*
 * Fills a RecyclerView of store categories, showing each category's name and an icon.
 * onBindViewHolder reads categoryList at the bound position. When the category's image_url differs
 * from the bare image base address, the icon is loaded from the network with a loading
 * placeholder; otherwise a bundled drawable is picked from the category name. Each position
 * reports its own view type, so RecyclerView never hands a holder bound for one position to
 * another.
 */
package com.peltalio.offerdetails.adapter

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.peltalio.R
import com.peltalio.common.ApiDetails
import com.peltalio.common.CommonClass
import com.peltalio.offerdetails.pojo.CategoryPojo

import java.util.ArrayList

/**
 * categoryList is the list passed in, read directly on every bind.
 */
class StoreAdapterCategories(var context: Activity, var categoryList: ArrayList<CategoryPojo>) : RecyclerView.Adapter<StoreAdapterCategories.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
       val itemView = LayoutInflater.from(context).inflate(R.layout.category_list_item,parent,false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
      return  categoryList.size
    }

    inner class MyViewHolder ( view: View) : RecyclerView.ViewHolder(view){

        var iv_logo: ImageView = itemView.findViewById(R.id.iv_logo)
        var tv_name: TextView = itemView.findViewById(R.id.tv_name)
        var rl_parent: RelativeLayout = itemView.findViewById(R.id.rl_parent)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.tv_name.setText(categoryList.get(position).name)

        // Writes every bound category name to the error-level log, once per bind, including
        // rebinds after scrolling.
        Log.e("name",categoryList.get(position).name)

        // Categories without their own image fall back to a bundled icon
        if (!categoryList.get(position).image_url.equals(ApiDetails().IMAGE_BASE_URL)){
            // The URL is compared as a whole string with equals, so any extra path after the base
            // address counts as the category's own image. That image then goes through
            // CommonClass's loader with imageloading as the placeholder.
            CommonClass().LoadPicassoImages(categoryList.get(position).image_url, holder.iv_logo, R.drawable.imageloading)
        }
        else{
            // Names are matched exactly and case-sensitively. "default" and "Exclusive for Malls"
            // share the mall drawable, and "Footwear" uses the apparels one. A name with no branch
            // sets no drawable, so the ImageView keeps the image it already has.
            when(categoryList.get(position).name){
                "default" -> {
                    holder.iv_logo.setImageDrawable(context.getResources().getDrawable(R.drawable.mall))
                }
                "Electronics" -> {
                    holder.iv_logo.setImageDrawable(context.getResources().getDrawable(R.drawable.electronis))
                }
                "Health and Beauty" -> {
                    holder.iv_logo.setImageDrawable(context.getResources().getDrawable(R.drawable.medi))
                }
                "Restaurants & Pubs" -> {
                    holder.iv_logo.setImageDrawable(context.getResources().getDrawable(R.drawable.dining))
                }
                "Exclusive for Malls" -> {
                    holder.iv_logo.setImageDrawable(context.getResources().getDrawable(R.drawable.mall))
                }
                "Supermarket" -> {
                    holder.iv_logo.setImageDrawable(context.getResources().getDrawable(R.drawable.supermarket))
                }
                "Footwear" -> {
                    holder.iv_logo.setImageDrawable(context.getResources().getDrawable(R.drawable.apparels))
                }
                "Fashion" -> {
                    holder.iv_logo.setImageDrawable(context.getResources().getDrawable(R.drawable.fashion))
                }
                "Gifts & Toys" -> {
                    holder.iv_logo.setImageDrawable(context.getResources().getDrawable(R.drawable.gifts))

                }
                "Home Decor" -> {
                    holder.iv_logo.setImageDrawable(context.getResources().getDrawable(R.drawable.homedecor))
                }

            }

        }


    }

}
