/*
 * Drives the app's first two screens under Robolectric with no active network and draws each into
 * a fixed 1080 by 1920 bitmap. The launcher class comes from the package manager's launch intent
 * and the second screen's class from the intent the splash started, so neither is named here.
 * Main-looper time only moves when the test idles it, which is why each screen is followed by
 * explicit idle and sleep steps before it is drawn.
 */
package online.minevo.subject1

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start (the host's part only): launches the manifest's launcher activity offline, lets the
 * splash hand over, builds the screen it starts and writes a PNG of each screen to target/screens/.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // A null active network makes the app see itself offline for the whole run.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Loading the class by the intent's component name means a change of launcher in the
        // manifest needs no change here.
        val launcher = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        screenshot(splash, "1-splash")
        // Runs main-looper tasks due within three seconds; if the splash has not started an
        // activity by then, next is null and the !! below throws.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        val next: Intent = shadowOf(splash).nextStartedActivity
        val main = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        Thread.sleep(1000) // the counts are queried off the main thread
        // Runs whatever the worker posted back during the sleep, so the drawn screen shows the
        // counts.
        shadowOf(Looper.getMainLooper()).idle()
        screenshot(main, "2-main")
    }

    private fun screenshot(activity: Activity, name: String) {
        val view = activity.window.decorView
        // Exact specs force every screenshot to 1080 by 1920 whatever size the views would ask
        // for.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The relative path resolves against the process's working directory, and an existing PNG
        // of the same name is overwritten; PNG ignores the quality argument.
        val dir = File("target/screens").apply { mkdirs() }
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
