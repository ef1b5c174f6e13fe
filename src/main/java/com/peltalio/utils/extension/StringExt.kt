/*
 * Turns a UTC timestamp string into the device's time zone using a pattern the caller chooses, and
 * returns a fallback when the input is empty, zeroed or fails to parse.
 */
package com.peltalio.utils.extension

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@Throws(Throwable::class)
fun String.convertUTCToLocal(userFormat: String, defaultTime: String): String {
    var formatted_StartTime = defaultTime
    try {
        // Removes the T separator and a .000Z suffix so the text fits the parser pattern below.
        val tempDate = replace("T", " ").replace(".000Z", "")
        if (tempDate.equals("0000-00-00 00:00:00", ignoreCase = true) || tempDate.equals("", ignoreCase = true)) {
            return formatted_StartTime
        }
        val simpleDateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val date: Date = simpleDateFormat.parse(tempDate)
        val dateFormat: DateFormat = SimpleDateFormat(userFormat, Locale.US)
        val timeZone: TimeZone = TimeZone.getDefault()
        dateFormat.timeZone = timeZone
        assert(date != null)
        formatted_StartTime = dateFormat.format(date!!)
    } catch (ex: Exception) {
        ex.printStackTrace()
    }
    return formatted_StartTime
}
