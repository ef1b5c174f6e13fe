/*
 * Saves and reads app settings as strings in a single private SharedPreferences file, using the
 * key constants declared below. Each typed setter and getter is a shortcut for the general pair
 * with a fixed key, so a value written by one path can be read by the other. A key that was never
 * written reads back as an empty string.
 */
package com.peltalio.utils.extension

import android.content.Context

/**
 * Name of the preferences file; renaming it leaves values saved under the old name out of reach.
 */
const val myPrefIndexName = "PeltaLio"
const val prefUserDeviceToken = "UserDeviceTokenId"
const val prefAccessToken = "Token"
const val prefVisit = "Visit"
const val prefFirebaseKey = "Firebasekey"

const val prefLocation = "location"

/**
 * Mode 0 is the private mode. The second scope-function apply calls commit on the same editor,
 * which writes to disk on the calling thread; its boolean result is ignored.
 */
fun Context.setPrefString(key: String, value: String) {
    getSharedPreferences(myPrefIndexName,0).edit().apply {
        putString(key,value)
    }.apply {
        commit()
    }
}

fun Context.getPrefString(key: String) :String{
    getSharedPreferences(myPrefIndexName,0).apply {
        // The empty-string default means a missing key yields an empty string rather than null.
        return getString(key,"")!!
    }
}


//LOCATION

fun Context.setPrefLocation(value: String) {
    getSharedPreferences(myPrefIndexName,0).edit().apply {
        putString(prefLocation,value)
    }.apply {
        commit()
    }
}

fun Context.getPrefLocation() :String{
    getSharedPreferences(myPrefIndexName,0).apply {
        return getString(prefLocation,"")!!
    }
}


//LOCATION



//FIREBASE

fun Context.setPrefFirebaseKey(value: String) {
    getSharedPreferences(myPrefIndexName,0).edit().apply {
        putString(prefFirebaseKey,value)
    }.apply {
        commit()
    }
}

fun Context.getPrefFirebaseKey() :String{
    getSharedPreferences(myPrefIndexName,0).apply {
        return getString(prefFirebaseKey,"")!!
    }
}


//FIREBASE

fun Context.setPrefUserDeviceId(value: String) {
    getSharedPreferences(myPrefIndexName,0).edit().apply {
        putString(prefUserDeviceToken,value)
    }.apply {
        commit()
    }
}
fun Context.getPrefUserDeviceId() :String{
    getSharedPreferences(myPrefIndexName,0).apply {
        return getString(prefUserDeviceToken,"")!!
    }
}

/**
 * For example, getPrefString(prefAccessToken) returns the same value that this setter stored.
 */
fun Context.setPrefAccessToken(value: String) {
    getSharedPreferences(myPrefIndexName,0).edit().apply {
        putString(prefAccessToken,value)
    }.apply {
        commit()
    }
}
fun Context.getPrefAccessToken() :String{
    getSharedPreferences(myPrefIndexName,0).apply {
        return getString(prefAccessToken,"")!!
    }
}


fun Context.setPrefVisit(value: String) {
    getSharedPreferences(myPrefIndexName,0).edit().apply {
        putString(prefVisit,value)
    }.apply {
        commit()
    }
}
fun Context.getPrefVisit() :String{
    getSharedPreferences(myPrefIndexName,0).apply {
        return getString(prefVisit,"")!!
    }
}
