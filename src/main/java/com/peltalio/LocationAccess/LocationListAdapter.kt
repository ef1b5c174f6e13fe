package com.peltalio.LocationAccess

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.peltalio.R

import java.util.ArrayList

/**
 * Holds listLocation by reference, so when the activity edits that list in place and calls
 * notifyDataSetChanged the rows follow without a new adapter.
 */
class LocationListAdapter(
        var context: Activity,
        var listLocation: ArrayList<String>,
        var onLocationClick: OnLocationClick
) :
    RecyclerView.Adapter<LocationListAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.list_location, parent, false)

        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listLocation.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val strAddress = listLocation.get(position)

        holder.txtLocation.text=strAddress

        // The listener captures the string bound at this position; binding again replaces it.
        holder.txtLocation.setOnClickListener(View.OnClickListener {
            onLocationClick.onClick(strAddress)

        })
    }



    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var txtLocation: TextView = itemView.findViewById(R.id.txtLocation)

    }
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Using the position as view type gives each row its own view type, so a holder is only
        // reused for the same position.
        return position
    }

    interface OnLocationClick{
        fun onClick(location : String)
    }
}
