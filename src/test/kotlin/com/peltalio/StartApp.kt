package com.peltalio

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendStandIn
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The app's start in its host, Robolectric (README): the backend stand-in, MyApplication and the
 * manifest's launcher activity, the main looper run as on a device until each screen settles. For
 * each activity reached it prints its name (and any dialog) and saves target/screens/N-Name.png.
 * -Dapp.taps="a;b" taps, in turn, the view with that id name or text on a screen that started
 * nothing; permissions are allowed as at the prompts. The app's preferences and the backend's state are kept in target/app-state between runs.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val state = File("target/app-state/shared_prefs").apply { mkdirs() }
        val prefs = File(app.dataDir, "shared_prefs").apply { mkdirs() }
        state.listFiles()!!.forEach { it.copyTo(File(prefs, it.name), true) }
        AppHost.start(File("target/app-state/backend.ser"))
        // the user allows what the app asks for at its permission prompts
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions)
        val taps = System.getProperty("app.taps", "").split(";").filter { it != "" }.toMutableList()
        val screens = File("target/screens").apply { deleteRecursively(); mkdirs() }
        try {
            var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            var count = 0
            while (intent != null && count < 12) {
                val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
                var next = settle(activity)
                count++
                println("Screen $count: ${activity.javaClass.simpleName}")
                while (next == null && taps.isNotEmpty()) {
                    tap(activity, taps.removeAt(0))
                    next = settle(activity)
                }
                (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let {
                    println("  dialog: " + it.findViewById<TextView>(android.R.id.message)?.text)
                }
                save(activity, File(screens, "$count-${activity.javaClass.simpleName}.png"))
                intent = next
            }
        } finally {
            BackendStandIn.stop()
            prefs.listFiles()!!.forEach { it.copyTo(File(state, it.name), true) }
        }
    }

    /** Runs the main looper in 100 ms steps until the screen starts another or stays quiet 3 s. */
    private fun settle(activity: Activity): Intent? {
        for (step in 0 until 30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
            shadowOf(activity).nextStartedActivity?.let {
                if (it.component != null) return it
            }
        }
        return null
    }

    private fun tap(activity: Activity, what: String) {
        val id = activity.resources.getIdentifier(what, "id", activity.packageName)
        val view = if (id != 0) activity.findViewById(id) else find(activity.window.decorView, what)
        println("  tap: $what")
        view?.performClick()
    }

    private fun find(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text && view.isShown) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun save(activity: Activity, file: File) {
        val view = activity.window.decorView
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
