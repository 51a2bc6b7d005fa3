/*
 * Performs a login in two steps that share one class, told apart by mode. Step 0 looks the name up
 * through activity.userDao and posts a step-1 runnable to activity.handler carrying the found User
 * or null. Step 1 verifies the typed password with BCrypt. On success it saves the user's profile
 * and login flags in activity.SubjectOnesharedPreferences, shows a toast and opens MainActivity.
 * An unknown name or a wrong password shows an error dialog on the matching field and then clears
 * those preferences.
 */
package online.minevo.subject1.regAndLogin

import android.content.Intent
import android.util.Log
import android.widget.EditText
import online.minevo.subject1.R
import online.minevo.subject1.mainActivity.MainActivity
import org.mindrot.jbcrypt.BCrypt
import online.minevo.subject1.publicFunctions.showToast

class LoginRunnable: Runnable {
    /**
     * 0 means the lookup step and 1 the verification step; run() treats any value other than 0 as
     * step 1.
     */
    val mode: Int
    val activity: LoginActivity
    /**
     * Holds the typed password as a String in mode 0 and the looked-up User? in mode 1; run()
     * casts it to match the mode.
     */
    val payload: Any?
    // mode 0 时为用户名，mode 1 时为用户输入的密码
    val username: String
    val usernameField: EditText
    val passwordField: EditText

    /**
     * Parameter order tells the two constructors apart: this one takes the activity first and
     * builds a mode-0 runnable.
     */
    constructor(activity: LoginActivity, username: String, usernameField: EditText, payload: String, passwordField: EditText) {
        mode = 0
        this.activity = activity
        this.payload = payload
        this.username = username
        this.usernameField = usernameField
        this.passwordField = passwordField
    }
    /**
     * Builds the mode-1 runnable; the caller passes the typed password in the username slot.
     */
    constructor(payload: User?, activity: LoginActivity, usernameField: EditText, username: String, passwordField: EditText) {
        mode = 1
        this.activity = activity
        this.payload = payload
        this.username = username
        this.usernameField = usernameField
        this.passwordField = passwordField
    }
    override fun run() {
        when (mode) {
            0 -> {
                val userpassword = payload as String
                val userDao = activity.userDao
                val user: User? = userDao.findUserName(username)
                // Passes userpassword into the username parameter of the mode-1 constructor. This
                // lets step 1 read the typed password from username.
                activity.handler.post(LoginRunnable(user, activity, usernameField, userpassword, passwordField))
            }
            else -> {
                val user = payload as User?
                if (user == null){
                    activity.showErrorDialog(activity.getString(R.string.you_are_not_reged), usernameField)
                }else{
                     // checkpw hashes the typed text with the salt stored inside user.userPassword
                     // and compares the result to that stored hash.
                     if (BCrypt.checkpw(username, user.userPassword)){
                         val sharedPreferences = activity.SubjectOnesharedPreferences
                         val editor = sharedPreferences.edit()//创建编辑器
                         editor.putBoolean("ischeckName", true)//勾选记住用户名
                         editor.putString("username", user.userName)

                         editor.putBoolean("ischeckPassword", true)
                         editor.putString("userpassword", user.userPassword)
                         editor.putString("userEmail", user.userEmail)
                         editor.putString("userPhoneNumber", user.userPhoneNumber)
                             Log.d("跟踪userPhoneNumber", user.userPhoneNumber.toString())
                         editor.putString("userCreatedAt", user.userCreatedAt)
                         editor.putString("userLastLoginTime", user.userLastLoginTime)
                         editor.putInt("userRoleID", user.userRoleID)
                             Log.d("跟踪roleid", user.userRoleID.toString())
                         editor.putString("userAvatarURL", user.userAvatarURL)
                         editor.putString("userRealName", user.userRealName)
                         editor.putString("userSchool", user.userSchool)
                         editor.putString("userGrade", user.userGrade)
                         editor.putString("userClass", user.userClass)
                         editor.putString("userGender", user.userGender)
                         editor.putString("userBirthday", user.userBirthday)
                         editor.putInt("userDaTiCiShu", user.userDaTiCiShu)

                         // Marks the session as logged in alongside the profile values written
                         // above.
                         editor.putBoolean("isLoggedIn", true)//记录用户已经登录
                         // apply() writes the edits asynchronously and does not report failure.
                         editor.apply()
                         showToast(activity, activity.getString(R.string.login_succed))
                         activity.startActivity(Intent(activity, MainActivity::class.java))
                         // Returning here skips the clear below, so the saved values are only kept
                         // after a successful login.
                         return
                     }else{
                        // After the dialog, control falls through to the clear below, the same as
                        // for an unknown user.
                        activity.showErrorDialog(activity.getString(R.string.password_incorrect), passwordField)
                    }
                }
                    //登录失败时清除缓存的sharedpreferences数据
                    val sharedPreferences = activity.SubjectOnesharedPreferences
                    val editor = sharedPreferences.edit()
                    // clear() removes every key, including the remember-name flags set on an
                    // earlier login.
                    editor.clear()
                    editor.apply()
            }
        }
    }

}
