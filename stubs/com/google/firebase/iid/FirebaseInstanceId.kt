// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase, which needs Google's servers and the
// Play services app): issues one random token per installation and keeps it across starts in its own
// SharedPreferences.
package com.google.firebase.iid

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor() {

    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(InstanceIdResult(token()))

    @Synchronized
    private fun token(): String {
        val prefs = application().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        var token: String? = prefs.getString(KEY_TOKEN, null)
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "")
            prefs.edit().putString(KEY_TOKEN, token).commit()
        }
        return token
    }

    // There is no Context to hand, as in the real getInstance(); the running Application is taken from
    // ActivityThread, which Robolectric provides too.
    private fun application(): Context =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context

    companion object {
        private const val PREFS = "standin_firebase_iid"
        private const val KEY_TOKEN = "token"
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}
