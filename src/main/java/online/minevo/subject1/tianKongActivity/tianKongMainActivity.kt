/*
 * Runs one fill-in-the-blank quiz round on a single screen. onCreate reads the filter, mode, count
 * and time limit from the Intent, opens two SQLCipher databases, loads a random set of matching
 * questions into questionList, shows the first one and starts the countdown. checkAnswers grades
 * the question at currentIndex into answerStatsList, and updateQuestionView redraws that question
 * and puts back any answers already saved for it. updateQuestionStats, saveHistory and
 * updateUserInfo write results to the question and user databases. Button and dialog clicks go to
 * listener objects built with this activity and an integer code. Those listeners share
 * currentIndex, the counters and answerStatsList with the methods here.
 */
package online.minevo.subject1.tianKongActivity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min
import net.sqlcipher.database.SQLiteDatabase
import online.minevo.subject1.R
import online.minevo.subject1.publicFunctions.CountdownTimerHelper
import online.minevo.subject1.publicFunctions.TimerCallback
import online.minevo.subject1.publicFunctions.getUserDbPath

/**
 * Implements TimerCallback so CountdownTimerHelper can call onTimeUp when the limit runs out.
 */
class tianKongMainActivity : AppCompatActivity(), TimerCallback {

    /**
     * Opened in onCreate under "subjectOnePrefsName" and read for "username" by saveHistory and
     * updateUserInfo, so neither may run before onCreate.
     */
    lateinit var subjectOnesharedPreferences: SharedPreferences

    /**
     * Filled once in onCreate, in the random order the query returns; currentIndex indexes into
     * it.
     */
    val questionList = ArrayList<QuestionBeanForTianKong>()



    /**
     * Both handles are opened in onCreate and closed in onDestroy. Every use goes through ?., so a
     * null handle silently skips the statement.
     */
    private var questionDatabase: SQLiteDatabase? = null
    private var userDatabase: SQLiteDatabase? = null

    /**
     * Taken from Intent extras; a value equal to its "全部…" string leaves that column out of the
     * WHERE clause.
     */
    private var keMu: String? = null      // 科目
    private var volume: String? = null   // 册
    private var chapter: String? = null   // 章
    private var section: String? = null   // 节

    /**
     * Used as the query LIMIT, the progress denominator and the saved set count; questionList can
     * hold fewer rows when fewer questions match.
     */
    var blankCount = 0  // 题数
    var currentIndex = initialIndex  // 当前题目索引，从0开始
    lateinit var textToSpeech: TextToSpeech
    private lateinit var fillText: FillTextView
    private lateinit var tiMuFenZhi: TextView
    private lateinit var tiMuLeiXing: TextView
    private lateinit var btnPrevious: Button
    private lateinit var btnNext: Button
    private lateinit var btnShowOriginal: Button
    private lateinit var imgTipInTianKong: ImageView
    private lateinit var btnSubmitPapers: Button
    lateinit var textViewJinDu: TextView
    /**
     * These four counters and points are shown by showResultDialog and saved by saveHistory;
     * nothing in this activity changes them.
     */
    var  correctCount   = 0         // 答对题目数
    var  answeredCount   = 0         // 总回答题目数
    var  correctBlanks    = 0        // 对的空数
    var  filledBlanks     = 0        // 作答空数
    var  points           = 0.toLong() // 本次答题总分
    /**
     * Holds the requested seconds plus one; saveHistory subtracts the one again in exam mode.
     */
    private var timeLimit = 0
    /**
     * Created at the end of onCreate; onPause and onResume dereference it with !!.
     */
    var timer: CountdownTimerHelper? = null

    /**
     * saveHistory reports (endTime - startTime) / 1000 as whole seconds; endTime is set in
     * onTimeUp.
     */
    private var startTime: Long = 0
    var endTime:Long = 0

    private lateinit var tvSource : TextView
    /**
     * "考试" hides the hint controls and makes saveHistory store the configured time limit.
     */
    var daTiMode:String = ""
    /**
     * Holds at most one AnswerRecord per questionId, because checkAnswers replaces an existing
     * record in place; list order follows the first check of each question.
     */
    val answerStatsList = mutableListOf<AnswerRecord>()

    /**
     * Stamps endTime before stopping the timer so the duration covers the full limit, then shows a
     * dialog whose button listener gets code 5.
     */
    override fun onTimeUp() {
        endTime = System.currentTimeMillis()
        timer?.stop()

        AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("时间到！ ")
            .setPositiveButton("确定",TianKongDialogListener(this,5))
            .show()
    }

    /**
     * 处理返回按钮点击事件。
     */
    override fun onSupportNavigateUp(): Boolean {
        // Returning true tells the toolbar the up action was handled.
        onBackPressed()
        return true
    }

    /**
     * Inserts one DaTiHistory row on every call, with no check for duplicates. Database errors are
     * logged and swallowed, so the caller continues either way.
     */
    fun saveHistory(){
        try {
            val nowTime = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault()).format(
                Date()
            )
            // Example: startTime 10_000 and endTime 70_500 give 60_500 / 1000 = 60 seconds,
            // because integer division drops the fraction.
            val shiChang = (endTime-startTime)/1000

            // 从 SharedPreferences 中获取保存的用户名，如果没有则使用 "萌新用户"
            val savedUsername = subjectOnesharedPreferences.getString("username", "萌新用户") ?: "萌新用户"

            // Binds twelve values in column order. In exam mode with timeNumExtra 600, timeLimit
            // is 601 and SheZhiShiChang stores 600; other modes store 0.
            userDatabase?.execSQL("INSERT INTO DaTiHistory (UserID, DaTiTime, DaTiMode, SheZhiShiChang, SheZhiTiLiang, SuoYongShiChang, TiMuLeiXing, DaDuiTiLiang, HuiDaTiLiang, DaTiJiFen, DaDuiKongShu, HuiDaKongShu)\n" +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                arrayOf(
                    savedUsername,  // 使用获取到的用户名
                    nowTime,
                    daTiMode,

                    if (daTiMode == "考试") timeLimit - 1 else 0,
                    blankCount,

                    shiChang,
                    "填空题",

                    correctCount,
                    answeredCount,
                    points,

                    correctBlanks,
                    filledBlanks
                )
            )
        }
        catch (e:Exception){
            Log.e("数据库错误","插入答题历史时出错: ${e.message}")
        }
    }

    /**
     * Adds this round to the user totals. If a row with username "guest" exists, it sets the login
     * time, adds points and increments the attempt count. Otherwise it inserts a row with UserID
     * 1, the saved username, role 0, points and a count of 1.
     */
    fun updateUserInfo(){
        try {
            val time = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault()).format(Date())

            // 从 SharedPreferences 中获取保存的用户名，如果没有则使用 "萌新用户"
            val savedUsername = subjectOnesharedPreferences.getString("username", "萌新用户") ?: "萌新用户"

            // 检查 guest 用户是否存在
            val cursor = userDatabase?.rawQuery("SELECT * FROM userinfo WHERE username = ?", arrayOf("guest"))

            // use closes the cursor after the check. A null database gives a null cursor, so the
            // comparison is false and the insert branch runs, which ?. then skips.
            if (cursor?.use { it.moveToFirst() } == true) {
                // 用户已存在，更新信息
                userDatabase?.execSQL("UPDATE userinfo\n" +
                        "SET\n" +
                        "userLastLoginTime = ?,\n" +
                        "userAllJiFen = userAllJiFen + ?,\n" +
                        "userDaTiCiShu = userDaTiCiShu + 1\n" +
                        "WHERE\n" +
                        "username = ?",
                    arrayOf(time,points,
                        "guest"
                    ))
            } else {
                // 用户不存在，插入新用户
                userDatabase?.execSQL("INSERT INTO userinfo (\n" +
                        "UserID,\n" +
                        "username,\n" +
                        "userLastLoginTime,\n" +
                        "userRoleID,\n" +
                        "userAllJiFen,\n" +
                        "userDaTiCiShu\n" +
                        ") VALUES (?, ?, ?, ?, ?, ?)",
                    arrayOf(
                        1,
                        savedUsername,
                        time,
                        0,
                        points,
                        1
                    ))
            }
        } catch (e: Exception) {
            Log.e("数据库错误", "插入答题历史时出错: ${e.message}")
        }
    }

    /**
     * Compares correctCount with blankCount, which is the requested count rather than
     * questionList.size. With blankCount 5, five correct answers show the congratulation text,
     * while four show the detailed breakdown.
     */
    fun showResultDialog(){
        // 创建对话框
        var bodyMessage =""

        if (correctCount == blankCount){
            bodyMessage ="恭喜你全部回答正确！\n积分+ $points。"
            Log.d("跟踪",correctCount.toString()+"   "+blankCount.toString())

        }
        else
        {
            bodyMessage ="你答对了 $correctCount 题，" +
                    "共回答了 $answeredCount 题。" +
                    "\n答对了 $correctBlanks 空，作答 $filledBlanks 空。" +
                    "\n积分+ $points。"
        }
        AlertDialog.Builder(this)
            .setTitle("答题结果")
            .setMessage(bodyMessage)
            .setPositiveButton("确定",TianKongDialogListener(this,6))
            .show()
    }

    /**
     * Grades only the question at currentIndex and returns silently when the index is out of
     * range. It fills answerStatsList but leaves the totals and the databases untouched.
     */
    fun checkAnswers() {
        val currentQuestion = questionList.getOrNull(currentIndex) ?: return

        val fillTexts = fillText.getFillTexts()

        // Compares trimmed input with trimmed answer, but only up to the shorter list, and all on
        // an empty range is true. Example: answers ["a","b"] and inputs [" a ",""] give
        // isFullCorrect false and correctKongCount 1.
        val isFullCorrect =
                (0 until min(fillTexts.size, currentQuestion.correctAnswers.size)).all { i ->
                    fillTexts[i].trim() == currentQuestion.correctAnswers[i].answer?.trim()
                }
        val correctKongCount = (0 until min(fillTexts.size, currentQuestion.correctAnswers.size)).count {i ->
            fillTexts[i].trim() == currentQuestion.correctAnswers[i].answer?.trim()
        }
        // Reusing the existing record means a later check of the same question overwrites its
        // earlier result rather than adding a second entry.
        val existingRecord = answerStatsList.firstOrNull { it.questionId == currentQuestion.questionID }
        val stats = existingRecord ?: AnswerRecord(currentQuestion.questionID)

        stats.apply {

            // These per-round fields are assigned, not accumulated, so a record always reflects
            // the latest attempt at that question.
            daDuiCiShuBenTiBenLun = if (isFullCorrect) 1 else 0
            // 只要有一个空作答即算回答了本题
            huiDaCiShuBenTiBenLun=if (fillTexts.any { it.isNotBlank() }) {
                1
            } else {
                0
            }
            
            
            // 标准答案答对的空的数目
            daDuiKongShuBenTiBenLun = correctKongCount

            // Counts non-blank inputs; in the example above this is 1.
            huiDaKongShuBenTiBenLun = fillTexts.count { it.isNotBlank() }

            // Gives partial credit by integer arithmetic: a 5-point question with 3 answers and 2
            // correct blanks scores 2*5/3 = 3.
            val huiDaJiFenBenTiBenLun
                = correctKongCount*currentQuestion.questionFenZhi/currentQuestion.correctAnswers.size
            Log.d("跟踪积分","huiDaJiFenBenTiBenLun" +huiDaJiFenBenTiBenLun
                    +"\n"+"currentQuestion.questionFenZhi"+currentQuestion.questionFenZhi
                    +"\n"+"correctKongCount"+correctKongCount
                    +"\n"+"currentQuestion.correctAnswers.size"+currentQuestion.correctAnswers.size)

            this.huiDaJiFenBenTiBenLun = huiDaJiFenBenTiBenLun

            // A copy of the inputs, which updateQuestionView hands back to fillText when the user
            // returns to this question.
            userAnswers = fillTexts.toMutableList()

            huiDaTiMuLeiXingBenTiBenLun = currentQuestion.questionType

        }
        // 更新或添加记录
        val indexRewrite = answerStatsList.indexOfFirst { it.questionId == currentQuestion.questionID }
        // Replaces the record at its index when it exists, otherwise appends it.
        if (indexRewrite != -1) {
            answerStatsList[indexRewrite] = stats
        } else {
            answerStatsList.add(stats)
        }


    }
    /**
     * Adds one round's per-question values to the running totals of the table_tiankong row whose
     * ID matches. Exceptions are not caught here, and a null questionDatabase skips the update.
     */
    fun updateQuestionStats(questionId:Int, stats: AnswerRecord) {
        questionDatabase?.execSQL("""
        UPDATE table_tiankong
        SET DaDuiCiShu = DaDuiCiShu + ?,
            HuiDaCiShu = HuiDaCiShu + ?,
            DaDuiKongShu = DaDuiKongShu + ?,
            HuiDaKongShu = HuiDaKongShu + ?
        WHERE ID = ?
    """,
            arrayOf(
                stats.daDuiCiShuBenTiBenLun,
                stats.huiDaCiShuBenTiBenLun,
                stats.daDuiKongShuBenTiBenLun,
                stats.huiDaKongShuBenTiBenLun,
                questionId
            )
        )
    }

    /**
     * Builds an error message for an invalid index. For a valid index it fills the views and
     * returns early, so the log at the end runs only on failure.
     */
    fun updateQuestionView() {
        val errorMessage: String = if (questionList == null) {
            "问题列表为空"
        } else {
            if (currentIndex < 0 || currentIndex >= questionList.size) {
                "问题列表为空或当前索引无效"
            } else {
                val currentQuestion = questionList[currentIndex]
                if (currentQuestion == null) {
                    "当前问题对象为空"
                } else {

                    currentQuestion.questionContent?.let {
                        // The text is set first so the blanks exist before the saved answers are
                        // placed into them.
                        fillText.setText(it)
                        // 回到答过的题时放回先前填的答案
                        answerStatsList.firstOrNull { record -> record.questionId == currentQuestion.questionID }
                            ?.let { record -> fillText.setFillTexts(record.userAnswers) }
                    }
                    // Fields whose value is null leave their view unchanged.
                    currentQuestion.questionFenZhi?.let {
                        tiMuFenZhi.setText("分值:" + it + "分")
                    }
                    currentQuestion.questionType?.let {
                        tiMuLeiXing.setText("题型:" + it)
                    }
                    currentQuestion.tiMuSource?.let {
                        tvSource.setText(it)
                    }
                    Log.d("跟踪",  answerStatsList.toString())
                    return
                }
            }
        }
        Log.e("跟踪updateQuestionView", errorMessage)

    }

    /**
     * initialIndex gives currentIndex its starting value of 0.
     */
    companion object
    {
        private val initialIndex = 0
    }
    // 重写 Activity 的 onCreate 方法，用于初始化 Activity 时的操作，这里主要是加载布局文件
    /**
     * Activity 的生命周期方法，在 Activity 创建时被调用。
     * @param savedInstanceState 保存 Activity 状态的数据包。
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Preferences and layout come first because the listeners and the views below depend on
        // them.
        super.onCreate(savedInstanceState)
        subjectOnesharedPreferences = getSharedPreferences("subjectOnePrefsName", MODE_PRIVATE)
        // 设置布局文件
        setContentView(R.layout.activity_tian_kong)
        // The listener gets code 0 and this activity.
        textToSpeech = TextToSpeech(this, TtsInitListener(this, 0))
        val toolbar:Toolbar = findViewById(R.id.toolbar_tian_kong)
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // 获取启动该 Activity 的 Intent

        val intent: Intent = getIntent()
        // A missing extra turns into the string "null", which is not "考试", so the practice layout
        // is used.
        daTiMode= intent.getStringExtra("daTiModeExtra").toString()
        // With no extra this is 3600 + 1 = 3601.
        timeLimit = intent.getIntExtra("timeNumExtra", 3600)+1
        blankCount = intent. getIntExtra("tianKongNumExtra", 9)

        keMu = intent.getStringExtra("keMuExtra")
        volume = intent.getStringExtra("ceExtra")
        chapter = intent.getStringExtra("zhangExtra")
        section = intent.getStringExtra("jieExtra")


        fillText =findViewById(R.id.fillText)
        val fillsInNumTextView = findViewById<TextView>(R.id.ttv_fillsInTianKong)


        tiMuLeiXing = findViewById(R.id.ttv_TiXingInTianKong)


        tiMuFenZhi = findViewById(R.id.ttv_benTiFenZhiInTianKong)


        tvSource = findViewById<TextView>(R.id.ttv_sourceInTianKong)


        // The SQLCipher native libraries must be loaded before either database is opened.
        SQLiteDatabase.loadLibs(this)
        val dbPath = getDatabasePath("subject1Questions.db").path
        questionDatabase = SQLiteDatabase.openOrCreateDatabase(dbPath,
            "DATABASE_PASSWORD_PLACEHOLDER",null)


        val userDbPath = getUserDbPath(this)
        userDatabase = SQLiteDatabase.openOrCreateDatabase(userDbPath, "DATABASE_PASSWORD_PLACEHOLDER", null)

        btnPrevious= findViewById(R.id.btn_previousInTianKong)
        btnNext= findViewById(R.id.btn_nextInTianKong)
        btnShowOriginal= findViewById(R.id.btn_showPromptsInTianKong)
        imgTipInTianKong = findViewById(R.id.img_imageTipInTianKong)

        // Exam mode hides the hint button and image; every other mode shows them.
        if (daTiMode=="考试"){
            btnShowOriginal.visibility = View.GONE
            imgTipInTianKong.visibility=View.GONE
        }
        else{
            btnShowOriginal.visibility = View.VISIBLE
            imgTipInTianKong.visibility=View.VISIBLE
        }
        btnSubmitPapers= findViewById(R.id.btn_submitPapersInTianKong)
        textViewJinDu =findViewById(R.id.ttv_jinDuInTianKong)

        // All four buttons share one listener class; the integer picks the action for each button.
        btnPrevious.setOnClickListener(TianKongButtonListener(this,0))
        btnNext.setOnClickListener(TianKongButtonListener(this,1))
        btnSubmitPapers.setOnClickListener(TianKongButtonListener(this,2))
        btnShowOriginal.setOnClickListener(TianKongButtonListener(this,3))
        // Example: with the default count this reads "第1/9题" even when fewer questions are loaded.
        textViewJinDu.text = "第${currentIndex+1}/${blankCount}题"

        // 生成SQL查询语句，筛选条件以参数绑定
        val sql = StringBuilder("SELECT * FROM table_tiankong WHERE 1=1")
        val sqlArgs = ArrayList<String>()
        sql.append(" AND TiXing = '填空'")
        // A null extra is not equal to "全部科目", so the filter is added with the string "null" as
        // its value.
        if ("全部科目" != keMu) {
            sql.append(" AND KeMu = ?")
            sqlArgs.add(keMu.toString())
        }
        if ("全部册" != volume) {
            sql.append(" AND Ce = ?")
            sqlArgs.add(volume.toString())
        }
        if ("全部章" != chapter) {
            sql.append(" AND Zhang = ?")
            sqlArgs.add(chapter.toString())
        }
        if ("全部节" != section) {
            sql.append(" AND Jie = ?")
            sqlArgs.add(section.toString())
        }
        sql.append(" ORDER BY RANDOM()").append(" LIMIT ").append(blankCount)
        val cursor =  questionDatabase?.rawQuery(sql.toString(), sqlArgs.toTypedArray())
        // Each column is read only when the cursor has it, so a missing column leaves that field
        // at its default.
        if (cursor?.moveToFirst() == true) {
            do {
                val question = QuestionBeanForTianKong()

                cursor.getColumnIndex("ID").takeIf { it != -1 }?.let {
                    question.questionID = cursor.getInt(it)
                }
                cursor.getColumnIndex("TiXing").takeIf { it != -1 }?.let {
                    question.questionType = cursor.getString(it)
                }
                cursor.getColumnIndex("TiMu").takeIf { it != -1 }?.let {
                    question.questionContent = cursor.getString(it)
                }

                cursor.getColumnIndex("Source").takeIf { it != -1 }?.let {
                    var tempSourceString = cursor.getString(it)
                    // isNull is checked first, so length is read only on a non-null value.
                    if(!cursor.isNull(it) && tempSourceString.length > 0){
                        tempSourceString = "来源："+tempSourceString
                        question.tiMuSource = tempSourceString
                    }
                    else
                    {
                        // An empty Source falls back to "来源：" followed by KeMu-Ce-Zhang-Jie joined
                        // with dashes.
                        val keMuIdx = cursor.getColumnIndex("KeMu")
                        val ceIdx = cursor.getColumnIndex("Ce")
                        val zhangIdx = cursor.getColumnIndex("Zhang")
                        val jieIdx = cursor.getColumnIndex("Jie")

                        val keMuVal = cursor.getString(keMuIdx)
                        val ceVal = cursor.getString(ceIdx)
                        val zhangVal = cursor.getString(zhangIdx)
                        val jieVal = cursor.getString(jieIdx)

                        // If any of the four values is null, this logs which ones, for example
                        // "Ce, Jie", and leaves tiMuSource unset.
                        if (keMuVal == null || ceVal == null || zhangVal == null || jieVal == null) {
                            val missingColumns =
                                listOf("KeMu" to keMuVal, "Ce" to ceVal, "Zhang" to zhangVal, "Jie" to jieVal)
                                    .filter { it.second == null }
                                    .map { it.first }
                            Log.w(
                                "CursorError",
                                "One or more columns are null when trying to build tiMuSource: ${
                                    missingColumns.joinToString(
                                        ", "
                                    )
                                }"
                            )
                        }
                        else {
                            val sb = StringBuilder()
                            sb.append("来源：")
                                .append(keMuVal)
                                .append("-")
                                .append(ceVal)
                                .append("-")
                                .append(zhangVal)
                                .append("-")
                                .append(jieVal)
                            question.tiMuSource = sb.toString()
                        }

                    }
                }

                (0..9).forEach { j ->
                    val calMark = "DaAnCorrect" + j
                    cursor.getColumnIndex(calMark).takeIf { it != -1 }?.let {
                        val answerContent = cursor.getString(it)
                        if (!answerContent.isNullOrBlank()) {
                            val answerItem = AnswerItem(answerContent)
                            question.correctAnswers.add(answerItem)
                        }
                    }
                }

                cursor.getColumnIndex("Prompts").takeIf { it != -1 }?.let {

                    var tempPromptsString = cursor.getString(it)
                    var index = 0

                    // A non-empty Prompts column is used as it is.
                    if(!cursor.isNull(it) && tempPromptsString.length > 0){
                        question.prompts = tempPromptsString
                    }
                    else
                    {
                        // 没有提示时，用标准答案依次填入题目中的 <fill>
                        question.prompts = (question.questionContent ?: "")
                            .replace(Regex("<fill>")) { matchResult ->
                                val totalCount = question.correctAnswers.size
                                val realIndex = index % totalCount
                                val answer = question.correctAnswers.getOrNull(realIndex)?.answer ?: ""
                                index++
                                "<font color=\"#FF8C00\">${answer}</font>"
                            }

                        val keMuIdx = cursor.getColumnIndex("KeMu")
                        val ceIdx = cursor.getColumnIndex("Ce")
                        val zhangIdx = cursor.getColumnIndex("Zhang")
                        val jieIdx = cursor.getColumnIndex("Jie")

                        val keMuVal = cursor.getString(keMuIdx)
                        val ceVal = cursor.getString(ceIdx)
                        val zhangVal = cursor.getString(zhangIdx)
                        val jieVal = cursor.getString(jieIdx)
                    }
                }
                // Read as Long, which is what checkAnswers uses for the partial score.
                cursor.getColumnIndex("FenZhi").takeIf { it != -1 }?.let {
                    question.questionFenZhi = cursor.getLong(it)
                }
                cursor.getColumnIndex("DaDuiCiShu").takeIf { it != -1 }?.let {
                    question.daDuiCiShu = cursor.getInt(it)
                }
                cursor.getColumnIndex("HuiDaCiShu").takeIf { it != -1 }?.let {
                    question.huiDaCiShu = cursor.getInt(it)
                }
                cursor.getColumnIndex("HuiDaKongShu").takeIf { it != -1 }?.let {
                    question.huiDaKongShu = cursor.getInt(it)
                }
                cursor.getColumnIndex("DaDuiKongShu").takeIf { it != -1 }?.let {
                    question.daDuiKongShu = cursor.getInt(it)
                }
                // Resets the per-round fields so each question starts this round with no result.
                question.currentQustionHasAnswered = false
                question.daDuiCiShuBenTiBenLun = 0         // 答对题目数
                question.huiDaCiShuBenTiBenLun  = 0         // 总回答题目数
                question.daDuiKongShuBenTiBenLun   = 0        // 对的空数
                question.huiDaKongShuBenTiBenLun    = 0        // 作答空数

                questionList.add(question)
            } while (cursor.moveToNext())
        }
        // The cursor is closed after every row has been copied into questionList.
        cursor!!.close()


        // 如果问题列表不为空，更新问题视图
        if (questionList.isNotEmpty()) {
            updateQuestionView()

        }
        val usingTime: TextView = findViewById(R.id.ttv_usingTimeInTianKong)
        // The timer draws into the usingTime view and reports back through this activity's
        // onTimeUp.
        timer = CountdownTimerHelper(usingTime, this)
        timer!!.startWithDuration(this.timeLimit, this.daTiMode)
        // Set after the timer starts, one second ahead, and overwritten by onRestoreInstanceState
        // when state is restored.
        startTime = System.currentTimeMillis() + 1000  // 秒级偏移
        Log.d("跟踪时间", "开始时间：$startTime")

    }

    /**
     * Android calls this after onCreate, so a saved startTime replaces the one onCreate just set;
     * the fallback is now plus one second.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        startTime = savedInstanceState.getLong("startTime", System.currentTimeMillis() + 1000)
    }
   /**
    * Saves startTime so the elapsed time survives recreation.
    */
   override fun onSaveInstanceState(outState: Bundle) {
      super.onSaveInstanceState(outState)
       outState.putLong("startTime", startTime)
   }

    /**
     * Shuts down TTS and closes both databases. The database methods above must not run after this
     * point.
     */
    override fun onDestroy() {
        super.onDestroy()
        textToSpeech?.apply {
            stop()
            shutdown()
        }
        questionDatabase?.close()
        userDatabase?.close()
    }

    override fun onPause() {
        super.onPause()
        // Stops the countdown while the screen is hidden.
        timer!!.stop()
    }

    override fun onResume() {
        super.onResume()
        // Restarts the countdown in the current mode when the screen returns.
        timer!!.resume(daTiMode)
    }
}
