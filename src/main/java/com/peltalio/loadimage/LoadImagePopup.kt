/*
 * Shows one image from a URL in a dialog sized to 96% of the screen width and 60% of its height,
 * on a transparent window. onCreate sizes the window and then calls init, which loads the image
 * through CommonClass with a loading placeholder. Tapping the image, tapping outside or pressing
 * back closes it.
 */
package com.peltalio.loadimage

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import com.peltalio.R
import com.peltalio.common.CommonClass

class LoadImagePopup(context: Context, var image_url: String) : Dialog(context) {

    lateinit var iv_close: ImageView
    lateinit var iv_load_image: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.load_image)
        setCanceledOnTouchOutside(true)
        // On a 1080 px wide screen, 1080 × 0.96 = 1036.8, which toInt truncates to 1036.
        val width = (context.resources.displayMetrics.widthPixels * 0.96).toInt()
        val height = (context.resources.displayMetrics.heightPixels * 0.60).toInt()
        window!!.setLayout(width, height)
        window!!.setBackgroundDrawableResource(R.color.transparent)
        init()
    }

    private fun init() {

        iv_load_image = findViewById(R.id.iv_load_image)
        CommonClass().loadPopupPicassoImages(image_url, iv_load_image, R.drawable.imageloading)

        iv_load_image.setOnClickListener {
            dismiss()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        dismiss()
    }
}
