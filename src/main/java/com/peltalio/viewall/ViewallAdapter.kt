/*
 * Shows each HomeChildPojo as a card with its name, location, an optional rating row and a logo
 * loaded through CommonClass, and reports a tap to a ViewAllInterfaces callback. Rows are read
 * straight from searchList, so the caller must notify the adapter after changing that list.
 * Because the view type is the position, a holder is only recycled for the same position.
 */
package com.peltalio.viewall

import android.content.Context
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
import com.peltalio.home.HomeChildPojo

import java.util.ArrayList

class ViewallAdapter(
    var context: Context,
    var viewAllInterfaces: ViewAllInterfaces,
    var searchList: ArrayList<HomeChildPojo>
) :
    RecyclerView.Adapter<ViewallAdapter.MyViewHolder>() {
    /**
     * The id is taken from the position, not from the item, so after an insert or removal the same
     * id refers to a different entry.
     */
    public override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    public override fun getItemViewType(position: Int): Int {
        return position
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.view_all_list_item, parent, false)
        return MyViewHolder(view)
    }

    public override fun getItemCount(): Int {
        return searchList.size
    }

    public override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val homeChildPojo: HomeChildPojo = searchList.get(position)
        holder.tv_name.setText(homeChildPojo.name)
        holder.tv_location.setText(homeChildPojo.location)
        holder.tv_rating.setText(homeChildPojo.rating)
        // The rating row is hidden only for an exact empty string; a rating made of spaces still
        // shows it.
        if (!homeChildPojo.rating.equals("")) {
            holder.lnr_rating.visibility = View.VISIBLE
        } else {
            holder.lnr_rating.visibility = View.GONE
        }
        holder.iv_logo.setVisibility(View.VISIBLE)
        CommonClass().LoadPicassoImages(
            homeChildPojo.images,
            holder.iv_logo,
            R.drawable.imageloading
        )
        // The listener is replaced on every bind and captures the item bound at that time, sending
        // it with the action name DetailsView.
        holder.lnr_parent.setOnClickListener(View.OnClickListener {
            viewAllInterfaces.onClick("DetailsView", homeChildPojo)
        })
    }

    /**
     * Every child view is looked up once when the holder is created, so binding only has to set
     * their contents.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_name: TextView
        var tv_location: TextView
        var iv_logo: ImageView
        var iv_rating: ImageView
        var tv_rating: TextView
        var lnr_rating: LinearLayout
        var lnr_parent: CardView

        init {
            iv_logo = itemView.findViewById(R.id.iv_logo)
            tv_name = itemView.findViewById(R.id.tv_name)
            tv_location = itemView.findViewById(R.id.tv_location)
            tv_rating = itemView.findViewById(R.id.tv_rating)
            iv_rating = itemView.findViewById(R.id.iv_rating)
            lnr_rating = itemView.findViewById(R.id.lnr_rating)
            lnr_parent = itemView.findViewById(R.id.lnr_parent)
        }
    }
}
