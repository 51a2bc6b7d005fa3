/*
 * Registers a new account: a tap on the confirm button looks up the typed user name on a
 * background thread. The result is posted through the main-thread handler to checkRegistration,
 * which checks the form fields and captcha in a fixed order. If every check passes, it hashes the
 * password, inserts the user on an IO coroutine and opens the login screen. The captcha image and
 * captchaCode are shared state that each generateCaptcha call replaces, so only the code in the
 * newest image matches. handler and userDao are set in onCreate and must exist before any click.
 */
package online.minevo.subject1.regAndLogin

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


import online.minevo.subject1.R

import org.mindrot.jbcrypt.BCrypt

import kotlin.random.Random
import kotlin.random.nextInt
import online.minevo.subject1.publicFunctions.showToast

class RegisterActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Bound to the main looper in onCreate, so results from the lookup thread reach the UI thread,
     * where views and dialogs may be touched.
     */
    private lateinit var handler: Handler
    private lateinit var userDao: UserDao
    private lateinit var imageCaptcha: ImageView
    private lateinit var editTextCaptcha: EditText
    /**
     * Digits of the captcha now on screen; every generateCaptcha call replaces them, and they are
     * compared exactly with the trimmed captcha entry.
     */
    private var captchaCode : String = ""


    companion object {
        /**
         * Runs on the main thread with the result of the user-name lookup, and a non-null
         * existingUser stops registration before any field check. Otherwise the fields are read
         * again from the views and checked in the order below, and only the first rule that fails
         * is reported.
         */
        fun checkRegistration(existingUser: User?, activity: RegisterActivity, userName: EditText) {
            if (existingUser != null) {
                activity.showErrorAndFocus(activity.getString(
                    R.string.username_already_reged
                ), userName)
            } else {
                val userName = activity.findViewById<EditText>(R.id.edt_userName)
                val userPassword = activity.findViewById<EditText>(R.id.edt_userPassword)
                val userPasswordDefine = activity.findViewById<EditText>(R.id.edt_userPasswordDefine)

                val userNameInput = userName.text.toString().trim()
                val passwordInput = userPassword.text.toString().trim()
                val passwordConfirmInput = userPasswordDefine.text.toString().trim()

                // 验证逻辑
                when {
                    userNameInput.isEmpty() -> activity.showErrorAndFocus(activity.getString(
                        R.string.username_cant_be_null
                    ), userName)
                    // Allows only ASCII letters, digits and characters in the CJK range between
                    // the two literal characters, with no spaces or punctuation.
                    !userNameInput.matches(Regex("^[a-zA-Z0-9一-龥]+\$")) -> activity.showErrorAndFocus(
                            activity.getString(R.string.username_formate_incorrect)
                        , userName)
                    passwordInput.isEmpty() -> activity.showErrorAndFocus(activity.getString(
                        R.string.password_cant_be_null
                    ), userPassword)
                    // Equality is tested before format, so "abc" typed twice passes here and is
                    // rejected by the next rule, while "abcdefg1" against "abcdefg2" is reported
                    // as a mismatch. Both password fields are passed, so the confirmation field is
                    // the one left focused.
                    passwordInput != passwordConfirmInput -> activity.showErrorAndFocus(
                        activity.getString(
                            R.string.password_confirm_incorrect
                        ),
                        userPassword, userPasswordDefine
                    )
                    // Needs at least eight characters, only ASCII letters and digits, and at least
                    // one letter: "12345678" fails and "abc12345" passes.
                    !passwordInput.matches(Regex("^(?=.*[a-zA-Z])[a-zA-Z\\d]{8,}\$")) -> activity.showErrorAndFocus(
                        activity.getString(R.string.password_formate_incorrect)
                        , userPassword)
                    activity.editTextCaptcha.text.toString().trim() != activity.captchaCode -> activity.showErrorAndFocus(
                        activity.getString(R.string.code_incorrect)
                        , activity.editTextCaptcha
                    )

                    // 验证通过，使用协程插入用户
                    else -> {
                        // Hashing and the database write run off the main thread, and a cost
                        // factor of 12 makes hashpw deliberately slow.
                        CoroutineScope(Dispatchers.IO).launch {
                            val salt = BCrypt.gensalt(12) // 生成盐
                            val hashedPassword = BCrypt.hashpw(passwordInput, salt) // 哈希密码

                            val newUser = User(
                                userName = userNameInput,
                                userPassword = hashedPassword
                            )

                            // A row count above zero counts as success, and any exception is
                            // treated as failure, so the UI always gets a result.
                            val insertSuccess = try {
                                activity.userDao.registerUser(newUser) > 0
                            } catch (e: Exception) {
                                false // 插入失败
                            }
                            // Switches back to the main thread because the toast, the activity
                            // start and the dialog all touch the UI.
                            withContext(Dispatchers.Main) {
                                if (insertSuccess) {
                                    showToast(
                                        activity,
                                        activity.getString(R.string.reg_succed)
                                    )
                                    // Opens the login screen and finishes this one, so it is taken
                                    // off the back stack.
                                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                                    activity.finish()
                                } else {
                                    activity.showErrorAndFocus(
                                        activity.getString(R.string.reg_failed)
                                        , userName)
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Sets up the toolbar with an up arrow and draws the first captcha. It also routes the confirm
     * button to onClick and creates handler and userDao, which onClick and checkRegistration
     * depend on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        val toolbar: Toolbar = findViewById(R.id.toolbar_reg)
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        imageCaptcha = findViewById(R.id.image_captcha)
        editTextCaptcha = findViewById(R.id.edt_captcha)

        // 生成验证码
        generateCaptcha(this)

        // 刷新验证码
        imageCaptcha.setOnClickListener {
            // Tapping the image draws a new code, so a code typed for the previous image no longer
            // matches.
            generateCaptcha(this)
        }
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

        val regYesBtn: Button = findViewById(R.id.btn_registerYes)
        val userName: EditText = findViewById(R.id.edt_userName)
        val userPassword: EditText = findViewById(R.id.edt_userPassword)
        val userPasswordDefine: EditText = findViewById(R.id.edt_userPasswordDefine)

        // Sends confirm-button taps to this activity's onClick.
        regYesBtn.setOnClickListener(this)

        handler = Handler(mainLooper)
        userDao = UserDao(this)

        // 设置复选框的监听器

        findViewById<CheckBox>(R.id.ckb_showPassword)
            .setOnCheckedChangeListener(CheckedChangeListener(userPassword, 0))

        findViewById<CheckBox>(R.id.ckb_showAffirm)
            .setOnCheckedChangeListener(CheckedChangeListener(userPasswordDefine, 1))

    }


    private fun generateCaptcha(context: Context) {
        val width = 300
        val height = 80
        // The range is inclusive at both ends, so the code always has exactly six digits and never
        // starts with a zero.
        val captcha6BitNums = Random.nextInt(100000..999999).toString()
        captchaCode =captcha6BitNums

        val paint = Paint().apply {
            color = Color.BLACK
            textSize = 60f
            style = Paint.Style.FILL
            isAntiAlias = true
        }

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(ContextCompat.getColor(context, R.color.tenBlack))

        // 添加干扰线
        repeat(6) {
            // Draws six lines between random points inside the 300x80 bitmap, using the same black
            // paint as the digits.
            canvas.drawLine(
                Random.nextInt(0..width).toFloat(),
                Random.nextInt(0..height).toFloat(),
                Random.nextInt(0..width).toFloat(),
                Random.nextInt(0..height).toFloat(),
                paint
            )
        }

// 绘制验证码
        for (i in captcha6BitNums.indices) {
            val char = captcha6BitNums[i].toString()
            // Each digit gets a 40-pixel slot that starts at 30, plus 0 to 10 pixels of jitter.
            // For example, the sixth digit (i = 5) lands at an x of 230 to 240, inside the
            // 300-pixel width.
            val x =
                i * 40 + 30f +
                        Random.nextInt(0..10)
            // Puts the baseline between 60 and 70 in the 80-pixel height, with a text size of 50
            // to 70 set on the next line.
            val y = Random.nextInt(0..10) +
                    60f
            paint.textSize = Random.nextInt(50..70).toFloat()
            // Wrapping the rotation of 0 to 30 degrees about each digit's own point in save and
            // restore stops one digit's tilt from adding to the next.
            canvas.save() // 保存当前坐标系
            canvas.rotate(
                Random.nextInt(0..30).toFloat(), x, y
            ) // 随机旋转
            canvas.drawText(char, x, y, paint)
            canvas.restore() // 恢复坐标系
        }

        imageCaptcha.setImageBitmap(bitmap)
    }

    /**
     * Shows a modal tip dialog with the message, then asks each given field for focus in turn, so
     * the last one listed ends up focused.
     */
    private fun showErrorAndFocus(message: String, vararg editTexts: EditText) {
        AlertDialog.Builder(this).apply {
            setIcon(R.mipmap.subject_one_app_ico)
            setTitle(context.getText(R.string.tips))
            setMessage(message)
            setPositiveButton(context.getText(R.string.ok), null)
            create().show()
        }
        editTexts.forEach { it.requestFocus() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId

        // The toolbar's up arrow arrives as android.R.id.home and just closes the screen.
        return if (itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_registerYes -> {
                val userName = findViewById<EditText>(R.id.edt_userName)
                val userNameInput = userName.text.toString().trim()

                // 开启异步线程，查询用户名是否已注册
                Thread {
                    // The lookup blocks, so it runs on a plain thread, and handler.post hands the
                    // result back to checkRegistration on the main thread.
                    val existingUser = userDao.findUserName(userNameInput)
                    handler.post {
                        checkRegistration(existingUser, this, userName)
                    }
                }.start()

            }
        }
    }

}
