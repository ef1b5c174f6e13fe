/*
 * Base activity that turns runtime permission requests into two callbacks, onPermissionsGranted
 * and onPermissionsDenied. requestAppPermissions checks the current state first and asks the
 * system only when something is missing. The system's answer then arrives in
 * onRequestPermissionsResult, which reduces it to one of the two callbacks.
 */
package com.peltalio.utils

import android.content.pm.PackageManager
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

abstract class RuntimePermissionsActivity : AppCompatActivity() {

    abstract fun onPermissionsGranted(requestCode: Int)
    abstract fun onPermissionsDenied(requestCode: Int)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum stays 0 only when every
        // permission was granted; for example, [0, -1] sums to -1, which counts as denied.
        var i = 0
        for (grant in grantResults) {
            i += grant
        }
        // An empty result array, as from an interrupted request, counts as denied.
        if (grantResults.size != 0 && i == 0) {
            onPermissionsGranted(requestCode)
        } else {
            onPermissionsDenied(requestCode)
        }
    }

    fun requestAppPermissions(requestedPermissions: Array<String?>, requestCode: Int) {
        // The check starts at PERMISSION_GRANTED (0) and adds each result, so any missing
        // permission makes it negative.
        var permissionCheck = PackageManager.PERMISSION_GRANTED
        var shouldShowRequestPermissionRationale = false

        for (permission in requestedPermissions) {
            // A null entry in the array throws here.
            permissionCheck += ContextCompat.checkSelfPermission(this, permission!!)
            shouldShowRequestPermissionRationale =
                shouldShowRequestPermissionRationale || ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    permission
                )
        }
        // Both branches ask the system the same way, and the answer comes back through
        // onRequestPermissionsResult.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale) {
                ActivityCompat.requestPermissions(this, requestedPermissions, requestCode)
            } else {
                ActivityCompat.requestPermissions(this, requestedPermissions, requestCode)
            }
        } else {
            // When everything is already held, the callback runs at once, with no dialog.
            onPermissionsGranted(requestCode)
        }
    }

}
