/*
 * Wraps a connectivity check, null cleanup of server text, and the string preferences that the
 * Context extensions store.
 */
package com.quanerio.TextValidations

import android.content.Context
import android.net.ConnectivityManager
import com.peltalio.utils.extension.getPrefString
import com.peltalio.utils.extension.setPrefString

/**
 * Connection check, null-safe text and the user's preference values.
 */
class CommonTextValidations {

    fun checkInternetConnection(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // False when there is no active network, as offline() in the tests sets, or when that
        // network is not connected.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    /**
     * A null or the text "null" becomes "".
     */
    fun ReplaceNull(value: String?): String {
        if (value == null || value == "null") return ""
        return value
    }

    fun SetPrefString(context: Context, key: String, value: String) {
        // Delegates to the Context extensions, so both paths read and write the same store.
        context.setPrefString(key, value)
    }

    fun GetPrefString(context: Context, key: String): String {
        return context.getPrefString(key)
    }
}
