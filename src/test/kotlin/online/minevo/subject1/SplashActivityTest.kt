/*
 * Checks the splash screen's offline start: the first launch copies both databases into the app's
 * database directory. It also shows one to four non-empty poem lines and the app name, toasts that
 * the network cannot be reached, and opens the main screen after three seconds. A second launch
 * must leave the copied databases untouched. Every test starts offline through the @Before method.
 */
package online.minevo.subject1

import android.os.Looper
import android.view.View
import android.widget.TextView
import java.util.concurrent.TimeUnit
import online.minevo.subject1.mainActivity.MainActivity
import online.minevo.subject1.splashActivity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun offline() {
        // With no active network the toast must be net_can_not_reach, as the first test asserts.
        goOffline()
    }

    @Test
    fun firstStartCopiesBothDatabasesShowsAPoemAndOfflineOpensTheMainScreenAfterThreeSeconds() {
        // setup() runs create, start and resume, and the test expects the database copies to exist
        // by the time it returns.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        assertTrue(app.getDatabasePath("subject1Questions.db").exists())
        assertTrue(app.getDatabasePath("subject1LocalUserInfo.db").exists())
        val poem = listOf(R.id.textView_poem1, R.id.textView_poem2, R.id.textView_poem3, R.id.textView_poem4)
            .map { splash.findViewById<TextView>(it) }.filter { it.visibility == View.VISIBLE }
        // The number of visible poem lines may vary from 1 to 4, but every visible line must have
        // text.
        assertTrue(poem.size in 1..4 && poem.all { it.text.isNotEmpty() })
        assertEquals(app.getString(R.string.app_name), splash.findViewById<TextView>(R.id.ttv_app_name).text.toString())
        assertEquals(app.getString(R.string.net_can_not_reach), ShadowToast.getTextOfLatestToast())

        // Two seconds in, nothing has started yet; one more second, three in all, must open
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun secondStartKeepsTheCopiedDatabases() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // A marker row goes into the copied database between the two launches. If the second
        // launch copied the asset again, the row would be lost and the count would be 0.
        database("subject1LocalUserInfo.db") { it.execSQL("INSERT INTO DaTiHistory (UserID) VALUES ('kept')") }
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(1, queryInt("subject1LocalUserInfo.db", "SELECT COUNT(*) FROM DaTiHistory WHERE UserID = 'kept'"))
    }
}
