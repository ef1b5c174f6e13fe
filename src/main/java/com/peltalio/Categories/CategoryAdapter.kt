/*
 * Binds each category in searchList to a card showing its name and, for a fixed set of exact
 * names, a matching icon. Because getItemViewType returns the position, every row has its own view
 * type. A holder is therefore only reused for the same position, and an icon set for one category
 * never carries over to another row.
 */
package com.peltalio.Categories

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.peltalio.R
import com.peltalio.home.HomeChildPojo

import java.util.ArrayList

/**
 * Lists the categories in searchList. A tap hands the item to categoryInterfaces with type
 * "DetailsView".
 */
class CategoryAdapter(
    var context: Context,
    var categoryInterfaces: CategoryInterfaces,
    var searchList:ArrayList<HomeChildPojo>
    ) :
    RecyclerView.Adapter<CategoryAdapter.MyViewHolder>() {

    /**
     * Runs once for each position the first time that position is shown, since each position has
     * its own view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        var v = LayoutInflater.from(context)
            .inflate(R.layout.categories_list_item, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return searchList.size
    }

    override fun onBindViewHolder(
        holder: MyViewHolder,
        position: Int
    ) {
        val homeChildPojo = searchList.get(position)
        holder.tv_category_name.text = homeChildPojo.name
        // The logo is made visible on every bind; names not matched below keep the image already
        // in the holder.
        holder.iv_logo.visibility = View.VISIBLE

        // Matching is exact and case-sensitive: "Fashion" gets the fashion drawable, while
        // "fashion" falls to else and sets nothing. The "default" branch only matches a category
        // literally named "default".
        when (homeChildPojo.name) {

            "Electronics" -> {
                holder.iv_logo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.electronis))
            }
            "Health and Beauty" -> {
                holder.iv_logo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.medi))
            }
            "Restaurants & Pubs" -> {
                holder.iv_logo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.dining))
            }
            "Exclusive for Malls" -> {
                holder.iv_logo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mall))
            }
            "Supermarket" -> {
                holder.iv_logo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.supermarket))
            }
            "Footwear" -> {
                holder.iv_logo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.apparels))
            }
            "Fashion" -> {
                holder.iv_logo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fashion))
            }
            "Gifts & Toys" -> {
                holder.iv_logo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.gifts))
            }
            "Home Decor" -> {
                holder.iv_logo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.homedecor))
            }
            "default" -> {
                holder.iv_logo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mall))
            }
            else -> {
            }
        }

        // The listener captures the item bound at this position, so it reports the category shown
        // on this card.
        holder.lnr_parent.setOnClickListener {
            categoryInterfaces.onClick("DetailsView", homeChildPojo)
        }


    }

    /**
     * The id is the position, so it follows the slot rather than the category if the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Looks up the three views once per holder, so binding does not search the layout again.
     */
    inner class MyViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var iv_logo = itemView.findViewById<ImageView>(R.id.iv_logo)
        var tv_category_name = itemView.findViewById<TextView>(R.id.tv_category_name)
        var lnr_parent = itemView.findViewById<CardView>(R.id.lnr_parent)

    }
}
