/*
 * Binds review entries to rows of a RecyclerView, where each row shows the reviewer name, the
 * review text, how long ago the review was created and the overall rating in a coloured badge.
 * onCreateViewHolder inflates a row, MyViewHolder looks up its views once, and onBindViewHolder
 * fills them from the commentList item at that position. Because getItemViewType returns the
 * position itself, every row has its own view type, so a holder is only ever rebound to the same
 * position.
 */
package com.peltalio.offerdetails.adapter

import android.app.Activity
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.peltalio.R
import com.peltalio.common.CommonClass
import com.peltalio.offerdetails.pojo.CommentPojo
import com.peltalio.utils.extension.convertUTCToLocal

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class CommentAdapter(var context: Activity, var commentList: ArrayList<CommentPojo>) : RecyclerView.Adapter<CommentAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.comment_list_item, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return commentList.size
    }

    inner class MyViewHolder (view: View) : RecyclerView.ViewHolder(view){
        var tv_name: TextView = itemView.findViewById(R.id.tv_name)
        var tv_comment: TextView = itemView.findViewById(R.id.tv_comment)
        var tv_time: TextView = itemView.findViewById(R.id.tv_time)
        var tv_rating: TextView = itemView.findViewById(R.id.tv_rating)
        var lnr_rating: LinearLayout = itemView.findViewById(R.id.lnr_rating)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.tv_name.setText(CommonClass(). capitalizeWords(commentList.get(position).name))
        holder.tv_comment.setText(CommonClass(). capitalizeWords(commentList.get(position).comments))

        // The stored creation time is first converted from UTC to local time in the same pattern.
        // It is then parsed back into a Date with a fixed US locale, so the digits parse the same
        // way whatever the device language is.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(commentList.get(position).review_created_at.convertUTCToLocal("yyyy-MM-dd HH:mm:ss",""))

        val time = date.time

        // Passing the current time as the reference and MINUTE_IN_MILLIS as the resolution gives
        // text such as "3 hours ago", and no span is reported finer than minutes.
        val ago = DateUtils.getRelativeTimeSpanString(time, Calendar.getInstance().timeInMillis, DateUtils.MINUTE_IN_MILLIS)

        holder.tv_time.setText(ago.toString())
        // The same capitalized rating text is shown here and parsed below, so the badge text and
        // its colour come from one value.
        holder.tv_rating.setText(CommonClass(). capitalizeWords(commentList.get(position).rating_overall))

        // Ratings are compared as numbers to pick the badge colour
        val rating = CommonClass(). capitalizeWords(commentList.get(position).rating_overall).toDoubleOrNull() ?: 0.0
        // 1.9 gets colorPrimary, 2 to 3.5 gold, 3.6 or 4.0 green; a rating that is no number
        // counts as 0.
        if (rating < 2.0){
            holder.lnr_rating.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary))
        }
        else if (rating >= 2.0 && rating <= 3.5){
            holder.lnr_rating.setBackgroundColor(ContextCompat.getColor(context,R.color.gold))
        }
        else{
            holder.lnr_rating.setBackgroundColor(ContextCompat.getColor(context,R.color.green))
        }


    }

}
