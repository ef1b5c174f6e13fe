/*
 * Base activity giving subclasses a shared text-validation helper and empty permission callbacks.
 */
package com.peltalio

import com.quanerio.TextValidations.CommonTextValidations
import com.peltalio.utils.RuntimePermissionsActivity

open class  BaseActivity:RuntimePermissionsActivity() {


   var commonTextValidations = CommonTextValidations()
    /**
     * Does nothing unless a subclass overrides it.
     */
    override fun onPermissionsGranted(requestCode: Int) {
    }

    override fun onPermissionsDenied(requestCode: Int) {
    }
}
