/*
 * Fragment counterpart of the permission base activity, with the same grant and deny callbacks. It
 * adds a single-permission check, and its requests go through Fragment.requestPermissions, so the
 * answer returns to this fragment's onRequestPermissionsResult.
 */
package com.peltalio.utils

import android.content.pm.PackageManager

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

abstract class RuntimePermissionsFragment : Fragment() {

    abstract fun onPermissionsGranted(requestCode: Int)
    abstract fun onPermissionsDenied(requestCode: Int)

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var i = 0
        for (grant in grantResults) {
            i += grant
        }
        // As in the activity, the grant codes sum to 0 only when every permission was granted, and
        // an empty array counts as denied.
        if (grantResults.size > 0 && i == 0) {
            onPermissionsGranted(requestCode)
        } else {
            onPermissionsDenied(requestCode)
        }
    }

    /**
     * Throws if the fragment has no activity or if the request is null.
     */
    fun IsPermissionGranted(request: String?): Boolean {
        return ContextCompat.checkSelfPermission(activity!!, request!!) == PackageManager.PERMISSION_GRANTED
    }

    fun requestAppPermissions(requestedPermissions: Array<String?>, requestCode: Int) {
        // 0 is PERMISSION_GRANTED; each denied permission subtracts 1.
        var permissionCheck = 0
        var shouldShowRequestPermissionRationale = false

        for (permission in requestedPermissions) {
            permissionCheck += ContextCompat.checkSelfPermission(activity!!, permission!!)
            shouldShowRequestPermissionRationale =
                shouldShowRequestPermissionRationale || shouldShowRequestPermissionRationale(permission)
        }
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale) {
                requestPermissions(requestedPermissions, requestCode)
            } else {
                requestPermissions(requestedPermissions, requestCode)
            }
        } else {
            // All permissions are already held, so the grant callback runs right away.
            onPermissionsGranted(requestCode)
        }
    }

}
