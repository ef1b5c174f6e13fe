package com.peltalio

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import com.peltalio.splash.ActivitySplash
import com.peltalio.utils.extension.setPrefLocation
import com.quanerio.TextValidations.CommonTextValidations
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.backend.BackendStandIn
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration

/**
 * Base of the app's tests: the host (AppHost, with the backend stand-in) per test, and what a user
 * or a device does around the app's own code.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class AppTest {

    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startHost() = AppHost.start()

    var front: HttpServer? = null

    @After
    fun stopHost() {
        front?.stop(0)
        BackendStandIn.stop()
    }

    /**
     * A server in front of the backend stand-in: each call to an endpoint named in [replies] (the last
     * part of its path) gets that reply, with HTTP [code]; every other call is passed to the stand-in.
     * Calls to an endpoint are counted in [calls].
     */
    fun serverAnswers(replies: Map<String, String>, code: Int = 200, calls: MutableMap<String, Int> = HashMap()) {
        val backend = System.getProperty("peltalio.base.url")
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { ex ->
            val name = ex.requestURI.path.substringAfterLast('/')
            synchronized(calls) { calls[name] = (calls[name] ?: 0) + 1 }
            val reply = replies[name]
            val (status, body) = if (reply != null) code to reply.toByteArray() else {
                val c = URL(backend + ex.requestURI.toString().removePrefix("/")).openConnection() as HttpURLConnection
                c.requestMethod = ex.requestMethod
                ex.requestHeaders["Authorization"]?.let { c.setRequestProperty("Authorization", it[0]) }
                c.setRequestProperty("Content-Type", "application/json")
                val sent = ex.requestBody.readBytes()
                if (sent.isNotEmpty()) { c.doOutput = true; c.outputStream.use { it.write(sent) } }
                c.responseCode to (c.errorStream ?: c.inputStream).readBytes()
            }
            ex.sendResponseHeaders(status, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        front = server
        System.setProperty("peltalio.base.url", "http://localhost:${server.address.port}/")
    }

    /** Runs the main looper as a device would, while requests run on their own threads, until done() holds. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** Lets pending requests finish and their replies arrive. */
    fun settle() {
        for (i in 0 until 15) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** The next activity [activity] started, waiting for it. */
    fun started(activity: Activity): Intent {
        var intent: Intent? = null
        waitFor { intent = shadowOf(activity).nextStartedActivity; intent != null }
        return intent!!
    }

    /** An installed app: the splash has registered the device and got a token; a place is chosen. */
    fun installed(location: String = "Chennai, Tamil Nadu") {
        started(launch(ActivitySplash::class.java))
        app.setPrefLocation(location)
    }

    /** The seed user of the backend stand-in, signed in as ActivityLogin leaves it. */
    fun signedIn(userId: String = "1") {
        CommonTextValidations().SetPrefString(app, "UserID", userId)
        CommonTextValidations().SetPrefString(app, "IsLoggedIn", "1")
    }

    fun offline() {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    }
}
