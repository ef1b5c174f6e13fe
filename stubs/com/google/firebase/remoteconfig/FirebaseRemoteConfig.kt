// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase, not served): answers the
// values the app's owner published, the "remote_config" object of the backend stand-in's data file
// (/standin/backend/data.json on the class path); an absent key gets false or "".
package com.google.firebase.remoteconfig

import org.json.JSONObject
import standin.backend.Catalog

class FirebaseRemoteConfig private constructor() {

    private val values: JSONObject by lazy { Catalog.load().json.optJSONObject("remote_config") ?: JSONObject() }

    fun getBoolean(key: String): Boolean = values.optBoolean(key, false)

    fun getString(key: String): String = values.optString(key, "")

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
