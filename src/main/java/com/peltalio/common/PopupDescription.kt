/*
 * Modal dialog that shows a description, either parsed as HTML or as plain text depending on
 * isHtmlTag, under a title taken from whereFrom. onCreate sets the layout and window size and then
 * calls init to fill the views.
 */
package com.peltalio.common

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.widget.ImageView
import android.widget.TextView
import com.peltalio.R

class PopupDescription(var context: Activity,var description:String,var isHtmlTag:Boolean,var whereFrom:String) :
    Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.popup_description)
        // Touches outside do not close the dialog, so the close icon and the back button are how
        // the user leaves it.
        setCanceledOnTouchOutside(false)
        // The window size follows the screen; for example, a 1080x1920 display gives a 972x1440
        // pixel dialog.
        val width = (context.resources.displayMetrics.widthPixels * 0.90).toInt()
        val height = (context.resources.displayMetrics.heightPixels * 0.75).toInt()
        window!!.setLayout(width, height)
        init()
    }

    fun init() {

        if (isHtmlTag) {

            findViewById<TextView>(R.id.tvDescription).text = Html.fromHtml(description)
        }
        else {

            findViewById<TextView>(R.id.tvDescription).text = (description)
        }
        findViewById<TextView>(R.id.tv_title).text = (whereFrom)

        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
    }

    override fun onBackPressed() {
        dismiss()
    }
}
