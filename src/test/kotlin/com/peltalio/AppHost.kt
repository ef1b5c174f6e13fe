package com.peltalio

import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import standin.backend.BackendStandIn
import java.io.File

/**
 * The host's part of a start that Robolectric leaves out: the manifest's content providers (Picasso's
 * and Facebook's initialise their libraries there), and the backend stand-in the app talks to.
 */
object AppHost {

    fun start(stateFile: File? = null) {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
        val port = BackendStandIn.start(0, stateFile)
        System.setProperty("peltalio.base.url", "http://localhost:$port/")
    }
}
