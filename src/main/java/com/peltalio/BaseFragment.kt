/*
 * Base fragment that keeps its host Activity from onAttach and gives subclasses empty permission
 * callbacks.
 */
package com.peltalio

import android.app.Activity
import android.content.Context
import com.quanerio.TextValidations.CommonTextValidations
import com.peltalio.utils.RuntimePermissionsFragment

open class BaseFragment : RuntimePermissionsFragment() {


    // Own getter name, so it does not clash with Fragment.getActivity()
    @get:JvmName("getHostActivity")
    lateinit var activity: Activity
    val commonTextValidations = CommonTextValidations()
    override fun onPermissionsGranted(requestCode: Int) {
    }

    override fun onPermissionsDenied(requestCode: Int) {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Until this runs the lateinit field is unset, so reading it throws; a non-Activity
        // context fails the cast.
        activity = context as Activity

    }
}
