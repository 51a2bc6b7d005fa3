/*
 * Checks the splash-time update flow: each test points the system property subject1.update.url at
 * an info file, builds SplashActivity, then waits for the dialog, toast or started intent that the
 * check posts back from another thread. The flow it pins runs from the app version prompt to the
 * question-bank prompt and then to MainActivity after a 3 s delay, with errors shown as a toast
 * for the app check and a dialog for the bank check. The later tests call AppUpdater,
 * UpdateDialogClickListener and UpdateRunnable directly on the test thread with numeric arguments,
 * and versionRule fixes how isVersionNewer compares dotted versions.
 */
package online.minevo.subject1

import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.update.AppUpdater
import app.update.UpdateDialogClickListener
import app.update.UpdateRunnable
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import online.minevo.subject1.mainActivity.MainActivity
import online.minevo.subject1.splashActivity.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    /**
     * A getter, so each test reads the application Robolectric built for that test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var splash: SplashActivity

    @Before
    fun mounted() {
        // External storage is mounted for every test, since the APK download is checked in the
        // external documents directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    @After
    fun clearSetting() {
        // System properties are process-wide, so a URL set by one test would otherwise reach the
        // next.
        System.clearProperty("subject1.update.url")
    }

    private fun startWith(infoUrl: String): ActivityController<SplashActivity> {
        // Set before setup so the URL is in place when the activity starts.
        System.setProperty("subject1.update.url", infoUrl)
        // The activity is kept for startedActivity and for the tests that build AppUpdater on it.
        return Robolectric.buildActivity(SplashActivity::class.java).setup().also { splash = it.get() }
    }

    /**
     * as? yields null when no dialog has been shown or the latest is not an AlertDialog.
     */
    private fun latestDialog(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

    /**
     * nextStartedActivity removes the intent it returns, so each call yields the next one or null.
     */
    private fun startedActivity(): Intent? = shadowOf(splash).nextStartedActivity

    // waits for the delayed hand-over that a worker thread posts, then checks its 3 s
    private fun assertMainScreenAfterThreeSeconds() {
        waitFor { shadowOf(Looper.getMainLooper()).nextScheduledTaskTime.toMillis().takeIf { it > 0 } }
        // 2900 ms then 100 ms bracket the delay: nothing has started at 2.9 s and MainActivity has
        // at 3.0 s, so a delay of 2.8 s or 3.2 s fails one of the two asserts.
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS)
        assertNull(startedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        assertEquals(MainActivity::class.java.name, startedActivity()!!.component!!.className)
    }

    @Test
    fun newerAppIsDownloadedWithProgressAndHandedToTheInstaller() {
        startWith(UpdateServer.url("newer-app.txt"))
        // Polled because the dialog only appears after the check thread posts back.
        val dialog = waitFor { latestDialog() }
        // The remote version 1.1.0 comes first in the message, the local 1.0.0 second.
        assertEquals(app.getString(R.string.app_has_new_version_text, "1.1.0", "1.0.0"), dialog.message())

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The installer intent appears only after the download completes, hence the wait.
        val install = waitFor { startedActivity() }
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is handed over as a content URI under the app's FileProvider authority, not as a
        // file path.
        assertEquals("online.minevo.subject1.fileprovider", install.data!!.authority)
        val apk = File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "subject1-1.1.0.apk")
        assertEquals(File("stubs/update-server/files/subject1-1.1.0.apk").readText(), apk.readText())
        // The latest dialog is still the one holding the progress bar, and the bar reached 100.
        assertEquals(100, latestDialog()!!.findViewById<ProgressBar>(R.id.pgb_appupdate)!!.progress)
    }

    @Test
    fun laterGoesOnToTheBankCheckWhichFindsNothingNewer() {
        startWith(UpdateServer.url("newer-app.txt"))
        // With newer-app.txt the bank is not newer, so after the negative button no second dialog
        // follows and the main screen comes after the usual delay.
        waitFor { latestDialog() }.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertMainScreenAfterThreeSeconds()
    }

    @Test
    fun newerBankReplacesTheDatabaseAndTheMainScreenListsItsNewSubject() {
        startWith(UpdateServer.url("newer-bank.txt"))
        val dialog = waitFor { latestDialog() }
        assertEquals(app.getString(R.string.questionDB_has_new, "1.1.0", "1.0.0"), dialog.message())

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val main = waitFor { startedActivity() }
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The new version is read through a fresh AppUpdater on the same activity, so it comes
        // from the stored database, not from the updater that downloaded it.
        assertEquals("1.1.0", AppUpdater(splash).getLocalDbVersion())
        val mainActivity = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        val subjects = mainActivity.findViewById<Spinner>(R.id.keMuSpinner).adapter
        // 驾驶证管理 is absent from the subject list MainActivityTest expects, so finding it here shows
        // the spinner reads the replaced file.
        assertTrue((0 until subjects.count).any { subjects.getItem(it) == "驾驶证管理" })
    }

    @Test
    fun sameVersionsOpenTheMainScreenAfterThreeSeconds() {
        startWith(UpdateServer.url("current.txt"))
        assertMainScreenAfterThreeSeconds()
        // With equal versions no dialog is shown at all.
        assertNull(latestDialog())
    }

    @Test
    fun serverDownShowsTheCheckErrorThenTheMainScreen() {
        startWith(UpdateServer.closedPortUrl())
        // The app check error comes as a toast, and the 3 s hand-over still follows.
        waitFor { ShadowToast.getTextOfLatestToast() }
        assertEquals(app.getString(R.string.app_checkNew_error), ShadowToast.getTextOfLatestToast())
        assertMainScreenAfterThreeSeconds()
    }

    @Test
    fun aMissingInfoFileIsACheckErrorToo() {
        startWith(UpdateServer.url("no-such-file.txt"))
        // A missing file on the server counts as the same check error as a server that cannot be
        // reached.
        assertEquals(app.getString(R.string.app_checkNew_error), waitFor { ShadowToast.getTextOfLatestToast() })
    }

    @Test
    fun bankCheckErrorShowsItsMessageThenTheMainScreen() {
        startWith(UpdateServer.url("no-bank.txt"))
        val dialog = waitFor { latestDialog() }
        // A bank check error shows a dialog, unlike the app check's toast, yet both reach the main
        // screen.
        assertEquals(app.getString(R.string.questionDB_checkNew_error), dialog.message())
        assertMainScreenAfterThreeSeconds()
    }

    @Test
    fun aMissingApkShowsTheDownloadError() {
        startWith(UpdateServer.url("missing-apk.txt"))
        waitFor { latestDialog() }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Keeps polling until the latest dialog is the error, since the update prompt stays the
        // latest until the failure is posted.
        val error = waitFor { latestDialog()?.takeIf { it.findViewById<TextView>(android.R.id.message)?.text?.startsWith("下载过程中发生错误") == true } }
        assertTrue(error.isShowing)
        // A failed download starts no installer.
        assertNull(startedActivity())
    }

    @Test
    fun cancelStopsTheDownloadBeforeAnythingIsWritten() {
        startWith(UpdateServer.url("current.txt"))
        val updater = AppUpdater(splash)
        updater.apkUrl = UpdateServer.url("subject1-1.1.0.apk")
        // Cancel is pressed before the download runs, and both run on this thread; length 0 means
        // not one byte was written, and File.length also gives 0 when the file does not exist.
        UpdateDialogClickListener(updater, 2).onClick(AlertDialog.Builder(splash).create(), DialogInterface.BUTTON_NEGATIVE)
        UpdateRunnable(updater, 5).run()
        assertEquals(0L, File(updater.externalDir, "subject1-1.1.0.apk").length())
    }

    @Test
    fun aBankDownloadCutShortKeepsTheOldDatabase() {
        startWith(UpdateServer.url("current.txt"))
        // answers with a part of the promised body, then the connection drops
        val cut = ServerSocket(0)
        // The header promises 100000 bytes but only 15 follow before the socket closes, so the
        // reader meets the end of stream early.
        thread { cut.accept().use { it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\nSQLite format 3".toByteArray()) } }
        val updater = AppUpdater(splash)
        updater.dbUrl = "http://127.0.0.1:${cut.localPort}/subject1Questions.db"
        // Runs on the test thread, so the version can be checked as soon as run returns.
        UpdateRunnable(updater, 7).run()
        assertEquals("1.0.0", updater.getLocalDbVersion())
    }

    @Test
    fun versionRule() {
        // True means the second argument is newer: parts compare as numbers, so 1.10 beats 1.2
        // because 10 > 2; 1.0.1 beats 1.0; 1.0 against 1.0.0, equal versions and lower ones are
        // not newer.
        assertTrue(AppUpdater.isVersionNewer("1.0.0", "1.0.1"))
        assertTrue(AppUpdater.isVersionNewer("1.2", "1.10"))
        assertTrue(AppUpdater.isVersionNewer("1.0", "1.0.1"))
        assertFalse(AppUpdater.isVersionNewer("1.0.0", "1.0"))
        assertFalse(AppUpdater.isVersionNewer("1.0.0", "1.0.0"))
        assertFalse(AppUpdater.isVersionNewer("2.0.0", "1.9.9"))
    }
}
