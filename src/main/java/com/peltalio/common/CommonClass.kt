package com.peltalio.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Base64
import android.view.View
import android.widget.ImageView
import com.google.android.material.snackbar.Snackbar
import com.peltalio.utils.extension.getPrefUserDeviceId
import com.squareup.picasso.Picasso
import org.json.JSONObject

/**
 * Helpers the screens share: transitions, the auth token request body, snackbars, image loading,
 * text formatting and sharing.
 */
class CommonClass {

    fun StartActivityAnimation(activity: Activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }

    fun EndActivityAnimation(activity: Activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Body of "Generate Auth Token": the id the device registration stored.
     */
    fun SetUserToken(context: Context): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("user_device_token_id", context.getPrefUserDeviceId())
        return jsonObject
    }

    fun ShowSnackBar(view: View, message: String, duration: Int) {
        Snackbar.make(view, message, duration).show()
    }

    /**
     * The placeholder shows while loading, and stays for an empty or failing URL.
     */
    fun LoadPicassoImages(url: String, imageView: ImageView, placeholder: Int) {
        if (url == "") {
            imageView.setImageResource(placeholder)
        } else {
            Picasso.get().load(url).placeholder(placeholder).error(placeholder).fit().centerCrop().into(imageView)
        }
    }

    /**
     * For the full-screen viewers: the whole image, not cropped.
     */
    fun loadPopupPicassoImages(url: String, imageView: ImageView, placeholder: Int) {
        if (url == "") {
            imageView.setImageResource(placeholder)
        } else {
            Picasso.get().load(url).placeholder(placeholder).error(placeholder).fit().centerInside().into(imageView)
        }
    }

    /**
     * "daily deals" becomes "Daily Deals".
     */
    fun capitalizeWords(text: String): String {
        return text.split(" ").joinToString(" ") { it.replaceFirstChar { c -> c.uppercaseChar() } }
    }

    /**
     * The server sends descriptions as Base64 of their HTML.
     */
    fun decodeToString(text: String): String {
        return Base64.decode(text, Base64.DEFAULT).decodeToString()
    }

    fun ShareOffer(activity: Activity, title: String, text: String, imageUrl: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + imageUrl)
        activity.startActivity(Intent.createChooser(intent, title))
    }
}
