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

    @After
    fun stopHost() = BackendStandIn.stop()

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
