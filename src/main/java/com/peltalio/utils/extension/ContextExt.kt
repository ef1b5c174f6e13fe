/*
 * Context helpers that hide the soft keyboard of a view's window and vibrate the device for 300
 * ms.
 */
package com.peltalio.utils.extension

import android.content.Context
import android.os.Vibrator
import android.view.View
import android.view.inputmethod.InputMethodManager

fun Context.hideKeyBoard(view: View) {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Context.vibrate() {
    (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(300)
}
