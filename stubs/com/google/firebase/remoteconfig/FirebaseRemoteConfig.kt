// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase, not served): answers what a
// fresh install with no defaults set gets, false for booleans and "" for strings.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfig private constructor() {

    fun getBoolean(key: String): Boolean = false

    fun getString(key: String): String = ""

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
