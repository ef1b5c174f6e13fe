// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase, not served): answers the
// values the app's owner published, the "remote_config" object of the backend stand-in's data file
// (/standin/backend/data.json on the class path); an absent key gets false or "".
package com.google.firebase.remoteconfig

import org.json.JSONObject

class FirebaseRemoteConfig private constructor() {

    private val values: JSONObject by lazy {
        val stream = FirebaseRemoteConfig::class.java.getResourceAsStream(DATA)
            ?: throw IllegalStateException("$DATA is not on the class path")
        JSONObject(stream.use { String(it.readBytes(), Charsets.UTF_8) }).optJSONObject("remote_config") ?: JSONObject()
    }

    fun getBoolean(key: String): Boolean = values.optBoolean(key, false)

    fun getString(key: String): String = values.optString(key, "")

    companion object {
        private const val DATA = "/standin/backend/data.json"
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
