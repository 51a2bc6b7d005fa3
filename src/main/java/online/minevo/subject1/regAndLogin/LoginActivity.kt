/*
 * Shows the login screen. It prefills the user name saved in shared preferences, sends the
 * register link to RegisterActivity, and on a login tap checks that both trimmed fields are filled
 * before handing them to a LoginRunnable on a new thread. Empty input instead raises a fixed-size
 * alert through showErrorDialog. onCreate sets the lateinit preferences, handler and UserDao
 * fields. The toolbar's up arrow closes the activity.
 */
package online.minevo.subject1.regAndLogin

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import online.minevo.subject1.R

class LoginActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Private preferences file "subjectOnePrefsName"; its "username" key is read in onCreate to
     * fill the name field.
     */
    lateinit var SubjectOnesharedPreferences: SharedPreferences
    lateinit var  handler: Handler
    lateinit var userDao: UserDao

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        //设置ToolBar
        val toolbar = findViewById<Toolbar>(R.id.toolbar_login)
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // 将控件声明为单独的变量
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        val tv_haventReg = findViewById<TextView>(R.id.ttv_haventReg)
        val btn_login = findViewById<Button>(R.id.btn_login)
        val edt_userName = findViewById<EditText>(R.id.edt_userName)
        val edt_userPassword = findViewById<EditText>(R.id.edt_userPassword)

        // 注册各个控件的点击事件监听器
        tv_haventReg.setOnClickListener(this)
        btn_login.setOnClickListener(this)

        // 获取SharedPreferences中存储的用户名和密码
        SubjectOnesharedPreferences = getSharedPreferences("subjectOnePrefsName", MODE_PRIVATE)
        // The elvis fallback means setText gets an empty string, not null, when no name was
        // stored.
        val rememberedUserName = SubjectOnesharedPreferences.getString("username", "") ?: ""
        val rememberedUserPassword = SubjectOnesharedPreferences.getString("userPassword", "")
        // 如果用户之前登录过，设置记住的用户名
        edt_userName.setText(rememberedUserName)
       //此处的handler运行在主线程
         handler = Handler(this.mainLooper)
        userDao = UserDao(this)
        Log.d("跟踪LoginActivity", "Attempting to log in")

        // Runs on every touch of the login button, but only ACTION_DOWN calls MultiClickVibrator
        // with 2 and this activity. Returning false leaves the event unconsumed, so the normal
        // click still reaches onClick.
        btn_login.setOnTouchListener { _, e ->
            // 当触摸事件为按下（ACTION_DOWN）时
            initialValue.also {
                if (e.action == MotionEvent.ACTION_DOWN) {
                    // 检测连击
                    MultiClickVibrator.detectMultiTypeClicks(2,this)
                }
            }
            // 不拦截触摸事件，继续传递到下一个事件监听器
            false
        }
    }

    companion object{
        const val initialValue = 0
    }
    override fun onClick(v: View) {
        // 当点击文本视图"ttv_haventReg"时，从当前活动（LoginActivity）跳转到另一个活动（RegisterActivity）
        when (v.id) {
            R.id.ttv_haventReg -> {
                startActivity(Intent(this, RegisterActivity::class.java))
            }
            R.id.btn_login -> {
                Log.d("跟踪LoginActivity", "Attempting to log in1")
                //不能在主进程（UI线程）中做长耗时任务，和命令的阻塞
                val userNameView = findViewById<EditText>(R.id.edt_userName)
                val userPasswordView = findViewById<EditText>(R.id.edt_userPassword)

                // Trimming means " bob " is sent as "bob", and a field holding only spaces counts
                // as empty.
                val userName = userNameView.text.toString().trim()
                val userPassword = userPasswordView.text.toString().trim()
                Log.d("跟踪LoginActivity", "userpassword")
                // 检查用户名和密码是否为空
                if (userName.isNotEmpty() && userPassword.isNotEmpty()) {
                    // Each valid tap starts a new thread. The runnable receives this activity and
                    // both EditTexts alongside the typed strings.
                    Thread(
                            LoginRunnable(
                                    this,
                                    userName,
                                    userNameView,
                                    userPassword,
                                    userPasswordView
                            )
                    ).start()
                } else {
                    val alertMessage = getString(R.string.username_password_both_need)
                    // Both fields are passed so that showErrorDialog returns focus to them after
                    // the alert appears.
                    showErrorDialog(
                            alertMessage,
                            userNameView,
                            userPasswordView
                    )

                }
            }
        }
    }
    /**
     * Builds an OK-only alert with the app icon and the tips title. OK has no listener, so it just
     * dismisses the dialog.
     */
    fun showErrorDialog(message: String, vararg views: EditText) {
        val builder = AlertDialog.Builder(this)
        builder.setIcon(R.mipmap.subject_one_app_ico)
                .setTitle(getString(R.string.tips))
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), null)
        val alertDialog = builder.create()
        alertDialog.show()
        // 设置对话框尺寸
        val lp = alertDialog.window?.attributes
        // The size in pixels is applied after show(), once the dialog's window exists.
        lp?.width = 800
        lp?.height = 600
        alertDialog.window?.attributes = lp

        // 将焦点返回到所有的 EditTexts
        for (view in views) {
            // Each requestFocus takes focus from the previous view, so the last view passed ends
            // up focused; from onClick that is the password field.
            view.requestFocus()
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // android.R.id.home is the toolbar up arrow enabled in onCreate; returning true marks the
        // item as handled.
        if (itemId == android.R.id.home) {
            // 点击返回图标时的动作
            finish()
            return true
        }

        // 如果存在其他菜单项，你可能需要处理它们

        return super.onOptionsItemSelected(item)
    }
}
