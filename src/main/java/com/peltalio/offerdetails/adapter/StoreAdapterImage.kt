/*
 * Shows store photos in a RecyclerView, loading each image_url with a placeholder, and opens a
 * full-screen slider when one is tapped. Each position has its own view type, so holders are not
 * shared between positions.
 */
package com.peltalio.offerdetails.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.peltalio.R
import com.peltalio.common.CommonClass
import com.peltalio.home.ImagePojo
import com.peltalio.home.ImageViewSlider
import com.peltalio.offerdetails.pojo.StoreImagePojo

import java.util.ArrayList

class StoreAdapterImage(var context: Activity, var imageList: ArrayList<StoreImagePojo>) : RecyclerView.Adapter<StoreAdapterImage.MyViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
       val itemView = LayoutInflater.from(context).inflate(R.layout.store_image_list_item,parent,false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
      return  imageList.size
    }

    inner class MyViewHolder ( view: View) : RecyclerView.ViewHolder(view){
        var iv_logo: ImageView = itemView.findViewById(R.id.iv_logo)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        CommonClass().LoadPicassoImages(imageList.get(position).image_url, holder.iv_logo, R.drawable.imageloading)

        // Opens a full-screen slider over all images, starting at the tapped one
        holder.iv_logo.setOnClickListener {
           // On every tap the whole imageList is copied into new ImagePojo items carrying only
           // image_url and id, the form ImageViewSlider takes. Because the list is rebuilt each
           // time, it reflects imageList as it is at the moment of the tap.
           val sliderImageList = ArrayList<ImagePojo>()
            for (i in 0..imageList.size-1){
                val sliderImage = ImagePojo()

                sliderImage.image_url = imageList.get(i).image_url
                sliderImage.id = imageList.get(i).id
                sliderImageList.add(sliderImage)
            }
            // position is the one captured when this row was bound, so tapping the third photo
            // opens the slider at index 2.
            ImageViewSlider(context, sliderImageList, position).show()
        }


    }

}
