/*
 * Shows a two-column grid of store images built from a JSON array string passed in the fragment
 * arguments, or an error text when no image could be read. newInstance stores that string under
 * "StoreImage", and onCreateView reads it back after binding the two views. init then attaches an
 * adapter over imageList and calls setStoreImage, which refills that same list and refreshes the
 * adapter. The views and storeImageArray must be set before init runs, because setStoreImage uses
 * all of them.
 */
package com.peltalio.storedetail.fragment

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
import com.peltalio.home.HomeChildPojo
import com.peltalio.offerdetails.adapter.StoreAdapterImage
import com.peltalio.offerdetails.pojo.StoreImagePojo
import com.peltalio.storedetail.activity.ActivityStoreDetails
import com.peltalio.viewall.ViewAllInterfaces

import java.util.ArrayList

import org.json.JSONArray

class StoreFragmentStoreImage : BaseFragment(),
  ViewAllInterfaces {

  lateinit var storeImage: StoreAdapterImage
  var imageList: ArrayList<StoreImagePojo> = ArrayList<StoreImagePojo>()
  lateinit var rv_list: RecyclerView
  lateinit var tv_error: TextView
  var storeImageArray = ""

  companion object {
    fun newInstance(storeImageArray: String): StoreFragmentStoreImage {
      var fragmentStoreImage = StoreFragmentStoreImage()
      val arg = Bundle()
      arg.putString("StoreImage", storeImageArray)
      fragmentStoreImage.setArguments(arg)
      return fragmentStoreImage
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val fragmentView: View = inflater.inflate(R.layout.fragment_store_image, container, false)
    rv_list = fragmentView.findViewById(R.id.rv_list)
    tv_error = fragmentView.findViewById(R.id.tv_error)
    // arguments!! throws if no Bundle was set; a missing key becomes the text "null", which
    // JSONArray rejects, so the error text is shown.
    storeImageArray = arguments!!.getString("StoreImage").toString()

    init();
    return fragmentView
  }

  fun init() {
    // The adapter gets the same imageList instance that setStoreImage refills, so
    // notifyDataSetChanged can show the new entries.
    storeImage = StoreAdapterImage(activity as ActivityStoreDetails, imageList)
    rv_list.layoutManager = GridLayoutManager(activity as ActivityStoreDetails, 2)
    rv_list.adapter = storeImage

    setStoreImage();

  }

  fun setStoreImage() {
    // Clearing first keeps repeated calls from stacking duplicate entries.
    imageList.clear()
    try {
      val jsonArrayImage = JSONArray(storeImageArray)

      if (jsonArrayImage.length() > 0) {
        for (i in 0 until jsonArrayImage.length()) {
          val pojoImage = StoreImagePojo()
          // Each stored entry is appended to the image base URL to form the full image address.
          pojoImage.image_url =
            ApiDetails().IMAGE_BASE_URL + commonTextValidations.ReplaceNull(
              jsonArrayImage.getString(i)
            )
          imageList.add(pojoImage);
        }
      }
    } catch (ex: Exception) {

    }

    if (imageList.size > 0) {
      rv_list.visibility = View.VISIBLE
      tv_error.visibility = View.GONE
      storeImage.notifyDataSetChanged()
    } else {
      rv_list.visibility = View.GONE
      tv_error.visibility = View.VISIBLE
    }

  }

  /**
   * Required by ViewAllInterfaces; clicks are ignored in this fragment.
   */
  override fun onClick(type: String, childPojo: HomeChildPojo) {

  }


}
