/*
 * Holds the request codes for the permission, settings and location-picker calls, plus a
 * process-wide Context slot.
 */
package com.peltalio.utils

import android.content.Context

object AppConstant {
  const val LOCATION_PERMISSION_REQUEST_CODE = 101
  const val REQUEST_CHECK_SETTINGS = 2710
  const val REQUEST_LOCATION_PICKER = 1234
  var appContext: Context? = null
  const val REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 102

}
