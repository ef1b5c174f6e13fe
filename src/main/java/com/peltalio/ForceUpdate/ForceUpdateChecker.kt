/*
 * Decides whether the installed app is out of date by reading three Remote Config keys, and tells
 * a listener the store URL when it is. Builder collects the listener, build passes it with the
 * context to setUp, and check compares the configured version with the installed version name.
 * Values are read from what the Remote Config instance already holds, and nothing here fetches.
 */
package com.peltalio.ForceUpdate

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class ForceUpdateChecker {

    private val TAG = ForceUpdateChecker::class.java.simpleName

    private var context: Context? = null
    private var onUpdateNeededListener: OnUpdateNeededListener? = null

    interface OnUpdateNeededListener {
        fun onUpdateNeeded(updateUrl: String?)
    }

    fun with(context: Context): Builder {
        return Builder(context)
    }

    /**
     * Sets the context and listener; build() calls it before check() can run.
     */
    fun setUp(context: Context, onUpdateNeededListener: OnUpdateNeededListener?) {
        this.context = context
        this.onUpdateNeededListener = onUpdateNeededListener
    }

    fun check() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // Nothing is compared unless the required flag is true.
        if (remoteConfig.getBoolean(KEY_UPDATE_REQUIRED)) {
            val currentVersion: String = remoteConfig.getString(KEY_CURRENT_VERSION)
            val appVersion = getAppVersion(context)
            val updateUrl: String = remoteConfig.getString(KEY_UPDATE_URL)
            // The comparison is plain text, so remote 1.2.4 against installed 1.2.3 calls the
            // listener, and so does 1.2 against 1.2.0.
            if (!TextUtils.equals(currentVersion, appVersion) && onUpdateNeededListener != null) {
                onUpdateNeededListener!!.onUpdateNeeded(updateUrl)
            }
        }
    }

    private fun getAppVersion(context: Context?): String {
        var result = ""
        try {
            // A version name like 2.1.0-beta comes out as 2.1.0 after the replace below.
            result = context!!.packageManager.getPackageInfo(context.packageName, 0).versionName
            // Strip letters and dashes from the version name
            result = result.replace(Regex("[a-zA-Z]|-"), "")
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, e.message)
        }
        return result
    }

    class Builder(private val context: Context) {
        private var onUpdateNeededListener: OnUpdateNeededListener? = null
        fun onUpdateNeeded(onUpdateNeededListener: OnUpdateNeededListener?): Builder {
            this.onUpdateNeededListener = onUpdateNeededListener
            return this
        }

        fun build(): ForceUpdateChecker {
            val forceUpdateChecker = ForceUpdateChecker()
            forceUpdateChecker.setUp(context, onUpdateNeededListener)
            return forceUpdateChecker
        }

        /**
         * Builds the checker and runs the check at once, returning the checker so check can be
         * called again later.
         */
        fun check(): ForceUpdateChecker {
            val forceUpdateChecker = build()
            forceUpdateChecker.check()
            return forceUpdateChecker
        }

    }

    val KEY_UPDATE_REQUIRED: String = "force_update_required"
    val KEY_CURRENT_VERSION: String = "force_update_current_version"
    val KEY_UPDATE_URL: String = "force_update_store_url"

}
