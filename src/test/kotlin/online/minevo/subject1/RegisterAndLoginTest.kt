/*
 * Drives the register and login screens under Robolectric against a live MariaDB user table, which
 * emptyUserServer clears before every test. Helpers build an activity, type into its fields and
 * click its button. Where the screen's reaction is asserted through waitFor, the test idles the
 * main looper until a started activity or a dialog shows up. addUser seeds rows with BCrypt hashes
 * that login can verify, and the registration test reads the stored hash back. Login results are
 * checked in the shared preferences file "subjectOnePrefsName".
 */
package online.minevo.subject1

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.os.Vibrator
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import java.sql.DriverManager
import online.minevo.subject1.mainActivity.MainActivity
import online.minevo.subject1.regAndLogin.LoginActivity
import online.minevo.subject1.regAndLogin.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mindrot.jbcrypt.BCrypt
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// Against the user server: the MariaDB that .ci/run starts (README).
@RunWith(RobolectricTestRunner::class)
class RegisterAndLoginTest {
    /**
     * A getter rather than a stored value, so each access returns the application of the test that
     * is running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("subjectOnePrefsName", Context.MODE_PRIVATE)

    /**
     * Opens a new JDBC connection on each call and closes it through use, even when block throws.
     */
    private fun <T> userServer(block: (java.sql.Connection) -> T): T =
        DriverManager.getConnection("jdbc:mariadb://localhost:3306/subject1", "subject1", "subject1").use(block)

    @Before
    fun emptyUserServer() {
        // Each test starts from an empty table, so the single-row count in
        // registrationRulesInTheirOrder counts only what that test added.
        userServer { it.createStatement().execute("DELETE FROM subject1_user_info") }
    }

    private fun addUser(name: String, password: String) = userServer {
        // userRoleID 111 and userDaTiCiShu 7 are what loginSavesTheUserAndOpensTheMainScreen
        // expects in the prefs. Registration stores 110 instead, so a match shows the values came
        // from this row.
        it.prepareStatement("INSERT INTO subject1_user_info (userName, userPassword, userRoleID, userDaTiCiShu) VALUES (?, ?, 111, 7)").apply {
            setString(1, name)
            // Cost 4 keeps hashing fast. checkpw reads the cost from the hash itself, so a low
            // cost still verifies.
            setString(2, BCrypt.hashpw(password, BCrypt.gensalt(4)))
        }.executeUpdate()
    }

    /**
     * Gives null while no dialog has been shown since the last ShadowDialog.reset, so waitFor
     * keeps polling.
     */
    private fun dialogMessage(): String? = (ShadowDialog.getLatestDialog() as AlertDialog?)?.message()

    /**
     * With captcha null the helper enters the code the activity drew, read by reflection from its
     * private captchaCode field. Passing a value lets a case enter a wrong code.
     */
    private fun register(name: String, password: String, again: String, captcha: String? = null): RegisterActivity {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.edt_userName).setText(name)
        activity.findViewById<EditText>(R.id.edt_userPassword).setText(password)
        activity.findViewById<EditText>(R.id.edt_userPasswordDefine).setText(again)
        val drawn = RegisterActivity::class.java.getDeclaredField("captchaCode").apply { isAccessible = true }.get(activity) as String
        activity.findViewById<EditText>(R.id.edt_captcha).setText(captcha ?: drawn)
        activity.findViewById<Button>(R.id.btn_registerYes).performClick()
        return activity
    }

    @Test
    fun registerStoresTheBcryptHashThenOpensLogin() {
        val activity = register("小明2024", "abc12345", "abc12345")
        // Polls until the activity has started the next one, since the tests assume registration
        // finishes off the main thread.
        val next = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals(app.getString(R.string.reg_succed), ShadowToast.getTextOfLatestToast())
        userServer {
            it.createStatement().executeQuery("SELECT userPassword, userRoleID FROM subject1_user_info WHERE userName = '小明2024'").use { r ->
                assertTrue(r.next())
                assertTrue(BCrypt.checkpw("abc12345", r.getString(1)))
                // A newly registered user is stored with role 110.
                assertEquals(110, r.getInt(2))
            }
        }
    }

    @Test
    fun registrationRulesInTheirOrder() {
        // The existing "taken" row makes the first case hit the duplicate-name check even though
        // its password fields are empty. This shows that rule comes before the password rules.
        addUser("taken", "abc12345")
        // Each case is name, password, confirmation and captcha (null for the drawn code), paired
        // with the dialog it must show. Each case after the first passes every check listed above
        // it and breaks the next one. For example, "12345678" matches its confirmation but fails
        // the format rule.
        val cases = listOf(
            listOf("taken", "", "", null) to R.string.username_already_reged,
            listOf("", "abc12345", "abc12345", null) to R.string.username_cant_be_null,
            listOf("a b", "abc12345", "abc12345", null) to R.string.username_formate_incorrect,
            listOf("newname", "", "", null) to R.string.password_cant_be_null,
            listOf("newname", "abc12345", "abc12346", null) to R.string.password_confirm_incorrect,
            listOf("newname", "12345678", "12345678", null) to R.string.password_formate_incorrect,
            listOf("newname", "abc12345", "abc12345", "000000") to R.string.code_incorrect)
        for ((input, expected) in cases) {
            // Without the reset, dialogMessage would return the previous case's dialog and waitFor
            // would pass at once.
            ShadowDialog.reset()
            register(input[0]!!, input[1]!!, input[2]!!, input[3])
            // input.toString() becomes the failure message, naming the case that broke.
            assertEquals(input.toString(), app.getString(expected), waitFor { dialogMessage() })
        }
        // Only the seeded row remains, so no rejected case inserted anything.
        assertEquals(1, userServer { it.createStatement().executeQuery("SELECT COUNT(*) FROM subject1_user_info").use { r -> r.next(); r.getInt(1) } })
    }

    @Test
    fun passwordEyesShowAndHideTheText() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // Checking the box must switch the field to plain text (HideReturnsTransformationMethod);
        // unchecking must mask it again.
        for ((box, field) in listOf(R.id.ckb_showPassword to R.id.edt_userPassword, R.id.ckb_showAffirm to R.id.edt_userPasswordDefine)) {
            activity.findViewById<CheckBox>(box).isChecked = true
            assertTrue(activity.findViewById<EditText>(field).transformationMethod is HideReturnsTransformationMethod)
            activity.findViewById<CheckBox>(box).isChecked = false
            assertTrue(activity.findViewById<EditText>(field).transformationMethod is PasswordTransformationMethod)
        }
    }

    private fun login(name: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.edt_userName).setText(name)
        activity.findViewById<EditText>(R.id.edt_userPassword).setText(password)
        activity.findViewById<Button>(R.id.btn_login).performClick()
        return activity
    }

    @Test
    fun loginSavesTheUserAndOpensTheMainScreen() {
        addUser("xiaoming", "abc12345")
        val activity = login("xiaoming", "abc12345")
        val next = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(app.getString(R.string.login_succed), ShadowToast.getTextOfLatestToast())
        assertTrue(prefs.getBoolean("isLoggedIn", false))
        assertEquals(listOf(111, 7), listOf(prefs.getInt("userRoleID", 0), prefs.getInt("userDaTiCiShu", 0)))
        // the name is remembered
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // A newly built LoginActivity comes up with the saved name already filled in.
        assertEquals("xiaoming", again.findViewById<EditText>(R.id.edt_userName).text.toString())
    }

    @Test
    fun loginFailuresShowTheirDialogAndClearThePrefs() {
        addUser("xiaoming", "abc12345")
        // A name of only a space counts as missing. This assertion does not wait, so the dialog
        // must already be showing when the click returns.
        login(" ", "abc12345")
        assertEquals(app.getString(R.string.username_password_both_need), dialogMessage())
        for ((name, expected) in listOf("nobody" to R.string.you_are_not_reged, "xiaoming" to R.string.password_incorrect)) {
            ShadowDialog.reset()
            // Stale login prefs are written with commit, so they are on disk before the login
            // starts. The next assertions then show that a failed login removes them.
            prefs.edit().putString("username", "old").putBoolean("isLoggedIn", true).commit()
            val activity = login(name, "wrong123")
            assertEquals(app.getString(expected), waitFor { dialogMessage() })
            // Every entry is gone, not only isLoggedIn.
            assertTrue(prefs.all.isEmpty())
            // A failed login starts no other screen.
            assertNull(shadowOf(activity).nextStartedActivity)
        }
    }

    @Test
    fun aDoubleTapOnLoginVibrates() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val button = activity.findViewById<Button>(R.id.btn_login)
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        fun press() {
            // The clock is not advanced between presses, and only ACTION_DOWN events are sent. The
            // second press arrives at once after the first and must count as a double tap.
            val now = SystemClock.uptimeMillis()
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        }
        press()
        assertFalse(vibrator.isVibrating)
        press()
        assertTrue(vibrator.isVibrating)
    }
}
