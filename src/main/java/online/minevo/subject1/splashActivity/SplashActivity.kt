/*
 * Prepares the app at startup and shows a splash screen. onCreate first copies two database files
 * from assets into the app's database directory when they are absent. It then opens the questions
 * database read-only with SQLCipher, only to check that it can be opened. Next it parses poem and
 * line elements from an assets XML file, picks one poem at random, spreads up to four of its lines
 * across four TextViews and sizes each line with adjustTextSize. Custom fonts and colors are
 * applied when they load, and update work is then started: on a background thread when online, or
 * posted to the main thread after three seconds when offline.
 */
package online.minevo.subject1.splashActivity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Random

import javax.xml.parsers.DocumentBuilderFactory


import net.sqlcipher.database.SQLiteDatabase


import online.minevo.subject1.R

import font.FontLoader

import app.update.AppUpdater
import app.update.UpdateCheckRunnable
import app.update.UpdateRunnable

import org.w3c.dom.Element
import org.w3c.dom.Node
import online.minevo.subject1.publicFunctions.isNetworkConnected
import online.minevo.subject1.publicFunctions.showToast

/**
 * 这个 SplashActivity 类继承自 AppCompatActivity，表明这是一个 Android 活动（Activity）。
 * 它有四个 TextView 引用（textViewPoem1 到 textViewPoem4），用于将显示的诗句分成四部分（每部分一行）。
 * onCreate() 方法在活动创建时被调用，是我们应用初始化的地方。
 * setContentView(R.layout.activity_splash) 将活动的布局文件设置为 activity_splash.xml。
 * supportActionBar?.hide() 隐藏活动的标题栏。
 * 如果数据文件已经存在，就不再复制；如果数据文件不存在，就将 assets 目录中的数据文件拷贝到应用的数据库目录中。
 * textViewPoem1 到 textViewPoem4 引用对应的布局文件中的 TextView 控件。
 * poemList 列表通过解析 XML 文件获得。
 * 从 poemList 列表中随机获取一首古诗，将其作为字符串列表。
 * 然后，将每一部分诗句分别显示在对应的 TextView 中。
 * 使用 FontLoader.load 方法加载自定义字体，这里使用的是 fonts/CangErFeiBai.ttf 字体文件。
 * 如果字体加载成功，将其应用于每个 TextView，否则将在日志中输出错误信息
 * 如果有可用的网络，就在新线程中检查应用更新。
 * 如果没有可用的网络，显示网络连接错误，并通过 Handler 的 postDelayed() 方法延迟 3 秒后执行后续操作。
 */
class SplashActivity : AppCompatActivity() {

    /**
     * The four poem lines in order; they are assigned from the layout in onCreate after
     * setContentView, so reading them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var textViewPoem1: TextView
    lateinit var textViewPoem2: TextView
    lateinit var textViewPoem3: TextView
    lateinit var textViewPoem4: TextView

    companion object{
        const val ZERO = 0

        // 诗句越长，字号越小
        fun adjustTextSize(activity: SplashActivity, textView: TextView, text: String) {
            // Thresholds are checked from the longest down and the first match wins: a
            // 24-character line gets 16, a 12-character line gets 26, and an 8-character line gets
            // 36.
            val textSize = when {
                text.length >= 20 -> {
                    16f
                }

                text.length >= 10 -> {
                    26f
                }

                else -> {
                    36f
                }
            }
            // The TextView.textSize setter takes the value in scaled pixels.
            textView.textSize = textSize
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("跟踪", "进入OnCreate")
        // The layout must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.activity_splash)
        Log.d("跟踪", "setContentView之后")
        supportActionBar?.hide()

        // 数据库文件不存在时，从 assets 复制；已存在时直接使用。
        val dbFileForQuestions = File(getDatabasePath("subject1Questions.db")?.absolutePath)
        // The copy runs only when the file is absent, so an existing file, including one written
        // on an earlier launch, is never replaced here.
        if (!dbFileForQuestions.exists()) {
            Log.d("数据库", "subject1Questions 数据库不存在，从 assets 复制...")
            try {
                // 从 assets 文件夹中打开数据库文件
                this.assets?.open("subject1Questions.db")?.use { inputStream ->
                    // 将内容复制到指定路径
                    FileOutputStream(dbFileForQuestions).use { outputStream ->
                        val buffer = ByteArray(1024)
                        var length: Int
                        // read returns -1 at the end of the stream, which ends the loop; each pass
                        // writes only the bytes actually read, which can be fewer than 1024 on the
                        // last chunk.
                        while (inputStream.read(buffer).also { length = it } > 0) {
                            outputStream.write(
                                buffer,
                                0,
                                length
                            )
                        }
                        Log.d("subject1Questions 本地数据库", "数据库复制成功。")
                    }
                }
            } catch (e: IOException) {
                // A failed copy is only logged, and startup continues with whatever file is left
                // on disk.
                e.printStackTrace()
                Log.e("subject1Questions 本地数据库", "复制数据库时出错:", e)
            }
        } else {
            Log.d("subject1Questions 本地数据库", "数据库是存在的")
        }

        // 判断这个数据库文件是不是可以打开
        var isDatabaseFileValid = true
        // The database is opened read-only and closed at once purely as a probe; any exception,
        // such as a missing file after a failed copy, marks it invalid.
        try {
            // 初始化 SQLCipher
            SQLiteDatabase.loadLibs(this)
            val currentDatabase = SQLiteDatabase.openDatabase(dbFileForQuestions.absolutePath,
                "YOUR_DATABASE_PASSWORD",
                null,
                SQLiteDatabase.OPEN_READONLY)
            currentDatabase.close()
        } catch (e: Exception) {
            Log.e("数据库", "数据库打开失败: ${e.message}")
            isDatabaseFileValid = false
        }
        // The flag only selects which message is logged, and startup proceeds either way.
        if(isDatabaseFileValid){
            Log.e("跟踪数据库","isDatabaseFileValid(dbFileForQuestions)")
        }else{
            Log.e("跟踪数据库","数据库文件无效，无法打开。")
        }

        // 本地数据库存储用户的信息
        val dbFileForUserInfo = File(getDatabasePath("subject1LocalUserInfo.db")?.absolutePath)
        // This is the same copy-once routine as for the questions database, but without the open
        // probe afterwards.
        if (!dbFileForUserInfo.exists()) {
            Log.d("数据库", "subject1LocalUserInfo 数据库不存在，从 assets 复制...")
            try {
                // 从 assets 文件夹中打开数据库文件
                this.assets?.open("subject1LocalUserInfo.db")?.use { inputStream ->
                    // 将内容复制到指定路径
                    FileOutputStream(dbFileForUserInfo).use { outputStream ->
                        val buffer = ByteArray(1024)
                        var length: Int
                        while (inputStream.read(buffer).also { length = it } > 0) {
                            outputStream.write(
                                buffer,
                                0,
                                length
                            )
                        }
                        Log.d("subject1LocalUserInfo 本地数据库", "数据库复制成功。")
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                Log.e("subject1LocalUserInfo 本地数据库", "复制数据库时出错:", e)
            }
        } else {
            Log.d("subject1LocalUserInfo 本地数据库", "数据库是存在的")
        }

        Log.d("跟踪", "checkSqliteDB之后")

        textViewPoem1 = findViewById(R.id.textView_poem1)
        Log.d("跟踪", " textViewPoem1之后")
        textViewPoem2 = findViewById(R.id.textView_poem2)
        Log.d("跟踪", " textViewPoem2之后")
        textViewPoem3 = findViewById(R.id.textView_poem3)
        Log.d("跟踪", " textViewPoem3后")
        textViewPoem4 = findViewById(R.id.textView_poem4)
        Log.d("跟踪", " textViewPoem4之后")

        //获取 assets 目录下的XML文件输入流
        val inputStream = assets.open("splash_poems.xml")
        // 创建DocumentBuilderFactory和DocumentBuilder实例
        val builderFactory = DocumentBuilderFactory.newInstance()
        // The parse below runs inside use, so the asset stream is closed even if parsing throws.
        val builder = builderFactory.newDocumentBuilder()
        // 将XML文件转换为Document对象
        val document = inputStream.use { builder.parse(it) }
        // 获取所有的poem节点
        val poemNodeList = document.getElementsByTagName("poem")
        // 创建列表来存储所有诗句段落
        val poemList = mutableListOf<List<String>>()
        // 遍历所有poem节点
        for (i in 0 until poemNodeList.length) {
            // getElementsByTagName returns matching elements at any depth in document order, so
            // the cast to Element holds for each node.
            val poemNode = poemNodeList.item(i) as Element
            // 创建列表来存储当前诗句的段落
            val linesList = mutableListOf<String>()
            // 获取当前poem节点下的所有line节点
            val lineNodeList = poemNode.getElementsByTagName("line")
            // 遍历当前poem节点下的所有line节点
            for (j in 0 until lineNodeList.length) {
                // textContent joins all descendant text, so markup nested inside a line is
                // flattened to plain text, surrounding whitespace included.
                val lineNode = lineNodeList.item(j) as Node
                // 获取line节点的文本内容
                val line = lineNode.textContent
                // 将line文本添加到当前诗句的段落列表中
                linesList.add(line)
            }
            // 将当前诗句的段落列表添加到所有诗句段落的列表中
            poemList.add(linesList)
        }

        // 从poemList中随机选择一首诗
        val random = Random()
        // nextInt needs a positive bound, so the XML must contain at least one poem element or
        // this throws IllegalArgumentException; with 5 poems it yields 0 through 4.
        val randomIndex = random.nextInt(poemList.size)
        val randomPoem = poemList[randomIndex]

        // 分别将每个段落显示在四个TextView中
        textViewPoem1.text = randomPoem.getOrNull(0)
        // getOrNull yields null past the end, which leaves the view empty, and that view is hidden
        // with GONE; for a three-line poem, views one to three are shown and the fourth is hidden.
        // Lines past the fourth are never displayed.
        textViewPoem1.visibility = if (randomPoem.isNotEmpty()) View.VISIBLE else View.GONE
        // The size is set only when a line exists, so hidden views keep their layout size.
        randomPoem.getOrNull(0)?.let { adjustTextSize(this, textViewPoem1, it) }

        textViewPoem2.text = randomPoem.getOrNull(1)
        textViewPoem2.visibility = if (randomPoem.size > 1) View.VISIBLE else View.GONE
        randomPoem.getOrNull(1)?.let { adjustTextSize(this, textViewPoem2, it) }

        textViewPoem3.text = randomPoem.getOrNull(2)
        textViewPoem3.visibility = if (randomPoem.size > 2) View.VISIBLE else View.GONE
        randomPoem.getOrNull(2)?.let { adjustTextSize(this, textViewPoem3, it) }

        textViewPoem4.text = randomPoem.getOrNull(3)
        textViewPoem4.visibility = if (randomPoem.size > 3) View.VISIBLE else View.GONE
        randomPoem.getOrNull(3)?.let { adjustTextSize(this, textViewPoem4, it) }
        Log.d("跟踪", " textViewPoem5之后")

        // 使用FontLoader加载字体，第二个参数是assets下的字体文件路径
        val customFont = FontLoader.load(this, "fonts/CangErFeiBai.ttf")
        // Typeface and color are applied only together; if loading returns null, the poem views
        // keep the layout's font and color.
        if (customFont != null) {
            // 为每个TextView设置字体
            textViewPoem1.typeface = customFont
            textViewPoem2.typeface = customFont
            textViewPoem3.typeface = customFont
            textViewPoem4.typeface = customFont
            // 设置字体颜色
            textViewPoem1.setTextColor(resources.getColor(R.color.color_9))
            textViewPoem2.setTextColor(resources.getColor(R.color.color_9))
            textViewPoem3.setTextColor(resources.getColor(R.color.color_9))
            textViewPoem4.setTextColor(resources.getColor(R.color.color_9))
        } else {
            Log.e("SplashActivity", "Font loading failed")
        }

        // 显示应用程序的名称
        val appNameTtv: TextView = findViewById(R.id.ttv_app_name)
        // This font is loaded separately from the poem font, so either one can fail without
        // affecting the other.
        val customFonts = FontLoader.load(this, "fonts/TsangerYuYangT_W01_W01.ttf")
        if (customFonts != null) {
            appNameTtv.typeface =  customFonts
            appNameTtv.setTextColor(resources.getColor(R.color.color_3))
        } else {
            Log.e("SplashActivity", "Font loading failed")
        }
        // 联网时，检查是否有应用程序的新版本
        if (isNetworkConnected(this)) {
            val appUpdater = AppUpdater(this)
            // 在新线程中执行更新检查
            val runnable = UpdateCheckRunnable(appUpdater, 0)
            val thread = Thread(runnable)
            // The thread is started and not kept, so onCreate neither waits for it nor tracks it.
            thread.start()
        } else {
            val netWorkNotLink = getString(R.string.net_can_not_reach)
            showToast(this,netWorkNotLink)
            // 未联网时，延迟3秒后执行后续操作
            val handler = Handler(Looper.getMainLooper())
            // The handler is bound to the main looper, so UpdateRunnable runs on the UI thread
            // 3000 ms after this post.
            handler.postDelayed(UpdateRunnable(AppUpdater(this), 0), 3000)
        }
    }
}
