/*
 * Runs one choice-question session. onCreate reads the mode, time limit, per-type counts and the
 * subject, volume, chapter and section filters from the intent, opens the question and user
 * databases with SQLCipher, loads random questions of each type in the order single, true/false,
 * multiple, shows the first and starts the timer. saveCurrentAnswer and refreshQuestionView,
 * called from the listeners, keep answerRecords in step with the option views. On submit or
 * time-up, DialogButtonListener sums the records into the totals here, then calls
 * updateQuestionStats, saveAnswerHistory, updateUserInfo and showResultDialog in that order.
 */
package online.minevo.subject1.xuanZeActivity

import android.app.AlertDialog
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.sqlcipher.database.SQLiteDatabase
import online.minevo.subject1.R
import online.minevo.subject1.publicFunctions.CountdownTimerHelper
import online.minevo.subject1.publicFunctions.TimerCallback
import online.minevo.subject1.publicFunctions.getUserDbPath
import online.minevo.subject1.tianKongActivity.TtsInitListener
import quiz.AnswerRecord
import quiz.DialogButtonListener
import quiz.QuestionBean
import quiz.RadioButtonCheckListener
import quiz.XuanZeClickListener

/**
 * 选择题答题页面：单选、判断用单选按钮，多选用复选框。
 */
class xuanZeMainActivity : AppCompatActivity(), TimerCallback {

    /**
     * Read only in saveAnswerHistory, for the stored username.
     */
    lateinit var subjectOnesharedPreferences: SharedPreferences
    /**
     * Filled by loadQuestions in type order; may hold fewer than the requested counts if the
     * database has fewer matches.
     */
    val questions = ArrayList<QuestionBean>()
    /**
     * Holds at most one record per questionId, because saveCurrentAnswer reuses an existing record
     * instead of adding another.
     */
    val answerRecords = mutableListOf<AnswerRecord>()

    /**
     * Both are opened in onCreate and closed in onDestroy; the ?. calls make writes do nothing
     * while they are null.
     */
    private var questionDatabase: SQLiteDatabase? = null
    private var userDatabase: SQLiteDatabase? = null

    private var keMu: String? = null      // 科目
    private var volume: String? = null   // 册
    private var chapter: String? = null   // 章
    private var section: String? = null   // 节

    /**
     * Requested counts from the intent; their sum, not questions.size, is the total shown in
     * progress, saved in history and used for the all-correct check.
     */
    var singleChoiceCount = 0   // 单选题数
    var trueFalseCount = 0      // 判断题数
    var multiChoiceCount = 0    // 多选题数
    var currentIndex = 0        // 当前题目索引，从0开始
    lateinit var textToSpeech: TextToSpeech
    lateinit var tvProgress: TextView
    private lateinit var tvQuestion: TextView
    private lateinit var tvType: TextView
    private lateinit var tvScore: TextView
    private lateinit var tvSource: TextView
    private lateinit var radioGroup: RadioGroup
    private lateinit var radioButtons: List<RadioButton>
    private lateinit var checkBoxes: List<CheckBox>

    /**
     * DialogButtonListener zeroes and re-sums these from answerRecords before submitting.
     */
    var correctCount = 0        // 答对题目数
    var answeredCount = 0       // 总回答题目数
    var score = 0L              // 本次答题总分
    var questionType = ""       // 本次答过的题型，如 "单选、多选"
    /**
     * Set in onCreate; onPause and onResume use !!, so they depend on onCreate having run.
     */
    var timer: CountdownTimerHelper? = null
    /**
     * The intent value plus one second; saveAnswerHistory writes it back minus one.
     */
    private var timeLimit = 0
    private var startTime: Long = 0
    /**
     * Set on time-up or on confirming a paper, before saveAnswerHistory reads it.
     */
    var endTime: Long = 0
    /**
     * Compared with "考试" to hide the prompts button and to decide the history time limit.
     */
    var daTiMode: String = ""

    /**
     * Stops the timer before showing the dialog; the dialog's action 6 saves the current answer,
     * sums the totals and submits.
     */
    override fun onTimeUp() {
        endTime = System.currentTimeMillis()
        timer?.stop()
        AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("时间到！ ")
            .setPositiveButton("确定", DialogButtonListener(this, 6))
            .show()
    }

    /**
     * The toolbar up arrow behaves like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    // 记下当前题目所选的选项字母，并判定对错与得分
    fun saveCurrentAnswer() {
        // Does nothing when the index is out of range, for example with no questions loaded.
        val question = questions.getOrNull(currentIndex) ?: return
        val options = if (question.questionType == "多选") checkBoxes else radioButtons
        // Checked options map to letters by position: boxes 0 and 2 checked give "AC".
        val letters = options.indices.filter { options[it].isChecked }.joinToString("") { "ABCDEF"[it].toString() }
        // Normalises the key: "c,a" becomes "AC", so order, case and separators in the stored
        // answer do not matter.
        val correctLetters = (question.correctAnswers ?: "").uppercase().filter { it in 'A'..'F' }.toList().sorted().joinToString("")
        // Nothing checked is never correct, even against an empty key.
        val isCorrect = letters.isNotEmpty() && letters == correctLetters

        val record = answerRecords.firstOrNull { it.questionId == question.questionId }
            ?: AnswerRecord(question.questionId).also { answerRecords.add(it) }
        // Per-round values are set, not added, so revisiting a question overwrites its earlier
        // result and the later sum counts each question once.
        record.daDuiCiShuBenTiBenLun = if (isCorrect) 1 else 0
        record.huiDaCiShuBenTiBenLun = if (letters.isNotEmpty()) 1 else 0
        record.userAnswers = letters
        record.huiDaTiMuLeiXingBenTiBenLun = question.questionType
        // The full question score only when correct; a multiple-choice answer earns nothing unless
        // every letter matches.
        record.huiDaJiFenBenTiBenLun = if (isCorrect) question.questionScore else 0
    }

    // 显示当前题目，并恢复之前选过的答案
    fun refreshQuestionView() {
        val question = questions.getOrNull(currentIndex) ?: return
        tvQuestion.text = question.questionContent
        tvType.text = "题型:" + question.questionType
        tvScore.text = "分值:" + question.questionScore + "分"
        tvSource.text = question.tiMuSource
        val optionTexts = listOf(question.optionA, question.optionB, question.optionC,
            question.optionD, question.optionE, question.optionF)
        val chosen = answerRecords.firstOrNull { it.questionId == question.questionId }?.userAnswers ?: ""
        val isMulti = question.questionType == "多选"
        // Single and true/false use the radio group; multiple-choice hides it and uses the check
        // boxes.
        radioGroup.visibility = if (isMulti) View.GONE else View.VISIBLE
        // Cleared before restoring so the previous question's choice does not carry over.
        radioGroup.clearCheck()
        for (i in optionTexts.indices) {
            // Options with null or blank text are hidden, so a question shows only its filled
            // options.
            val shown = !optionTexts[i].isNullOrBlank()
            radioButtons[i].text = optionTexts[i]
            radioButtons[i].visibility = if (shown && !isMulti) View.VISIBLE else View.GONE
            checkBoxes[i].text = optionTexts[i]
            checkBoxes[i].visibility = if (shown && isMulti) View.VISIBLE else View.GONE
            checkBoxes[i].isChecked = isMulti && "ABCDEF"[i] in chosen
            if (!isMulti && "ABCDEF"[i] in chosen) radioButtons[i].isChecked = true
        }
    }

    fun updateQuestionStats(questionId: Int, stats: AnswerRecord) {
        // Adds this round's 0 or 1 to the question's stored totals; a correct answer adds 1 to
        // both columns.
        questionDatabase?.execSQL(
            "UPDATE table_xuanze SET DaDuiCiShu = DaDuiCiShu + ?, HuiDaCiShu = HuiDaCiShu + ? WHERE ID = ?",
            arrayOf(stats.daDuiCiShuBenTiBenLun, stats.huiDaCiShuBenTiBenLun, questionId)
        )
    }

    fun saveAnswerHistory() {
        try {
            val nowTime = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault()).format(Date())
            // Duration in seconds: startTime t0+1000 and endTime t0+61000 give 60.
            val shiChang = (endTime - startTime) / 1000
            // Falls back to the default name when no username is stored.
            val savedUsername = subjectOnesharedPreferences.getString("username", "萌新用户") ?: "萌新用户"
            userDatabase?.execSQL("INSERT INTO DaTiHistory (UserID, DaTiTime, DaTiMode, SheZhiShiChang, SheZhiTiLiang, SuoYongShiChang, TiMuLeiXing, DaDuiTiLiang, HuiDaTiLiang, DaTiJiFen, DaDuiKongShu, HuiDaKongShu)\n" +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                arrayOf(
                    savedUsername,
                    nowTime,
                    daTiMode,
                    if (daTiMode == "考试") timeLimit - 1 else 0,
                    singleChoiceCount + trueFalseCount + multiChoiceCount,
                    shiChang,
                    questionType,
                    correctCount,
                    answeredCount,
                    score,
                    0,
                    0
                )
            )
        } catch (e: Exception) {
            // Errors are logged and not rethrown, so submission goes on to updateUserInfo.
            Log.e("数据库错误", "插入答题历史时出错: ${e.message}")
        }
    }

    // 未登录用户（guest）的答题次数加一，积分累加
    fun updateUserInfo() {
        try {
            val time = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault()).format(Date())
            // Updates only the row whose username is "guest": adds score to its points, counts one
            // more session and sets the time string.
            userDatabase?.execSQL("UPDATE UserInfo SET userLastLoginTime = ?, userAllJiFen = userAllJiFen + ?, userDaTiCiShu = userDaTiCiShu + 1 WHERE username = ?",
                arrayOf(time, score, "guest"))
        } catch (e: Exception) {
            Log.e("数据库错误", "更新用户信息时出错: ${e.message}")
        }
    }

    fun showResultDialog() {
        // Judged against the requested total: counts 5+5+5 need correctCount 15.
        val bodyMessage = if (correctCount == singleChoiceCount + trueFalseCount + multiChoiceCount) {
            "恭喜你全部回答正确！\n积分+ $score。"
        } else {
            "你答对了 $correctCount 题，共回答了 $answeredCount 题。\n积分+ $score。"
        }
        // The OK button's action 7 reaches DialogButtonListener's else branch and closes the
        // activity.
        AlertDialog.Builder(this)
            .setTitle("答题结果")
            .setMessage(bodyMessage)
            .setPositiveButton("确定", DialogButtonListener(this, 7))
            .show()
    }

    // 按题型读取题目：筛选条件以参数绑定，"全部…"不参与筛选
    private fun loadQuestions(tiXing: String, count: Int) {
        // A zero or negative count skips the query entirely.
        if (count <= 0) return
        val sql = StringBuilder("SELECT * FROM table_xuanze WHERE TiXing = ?")
        val sqlArgs = arrayListOf(tiXing)
        // With keMu "X" and the other three at their 全部 values, the query becomes "... WHERE
        // TiXing = ? AND KeMu = ? ORDER BY RANDOM() LIMIT ?" with args type, "X", count.
        for ((column, value, all) in listOf(Triple("KeMu", keMu, "全部科目"), Triple("Ce", volume, "全部册"),
                Triple("Zhang", chapter, "全部章"), Triple("Jie", section, "全部节"))) {
            // Null filters are skipped as well as the 全部 values.
            if (value != null && value != all) {
                sql.append(" AND $column = ?")
                sqlArgs.add(value)
            }
        }
        // Random order with a limit picks count matching questions afresh each session; LIMIT is
        // bound as text like the other arguments.
        sql.append(" ORDER BY RANDOM() LIMIT ?")
        sqlArgs.add(count.toString())
        // use closes the cursor even if building a question throws.
        questionDatabase?.rawQuery(sql.toString(), sqlArgs.toTypedArray())?.use { cursor ->
            while (cursor.moveToNext()) {
                // Gives null for a missing column instead of throwing; the score, count and ID
                // columns use getColumnIndexOrThrow, so those must exist.
                fun text(column: String) = cursor.getColumnIndex(column).takeIf { it != -1 }?.let { cursor.getString(it) }
                val question = QuestionBean(
                    questionType = text("TiXing"),
                    questionContent = text("TiMu"),
                    correctAnswers = text("DaAn"),
                    prompts = text("Prompts"),
                    questionScore = cursor.getLong(cursor.getColumnIndexOrThrow("FenZhi")),
                    answerCount = cursor.getInt(cursor.getColumnIndexOrThrow("HuiDaCiShu")),
                    correctCount = cursor.getInt(cursor.getColumnIndexOrThrow("DaDuiCiShu")),
                    optionA = text("XuanXiangA"), optionB = text("XuanXiangB"), optionC = text("XuanXiangC"),
                    optionD = text("XuanXiangD"), optionE = text("XuanXiangE"), optionF = text("XuanXiangF")
                )
                // Set after construction; it is the key answerRecords and updateQuestionStats use.
                question.questionId = cursor.getInt(cursor.getColumnIndexOrThrow("ID"))
                // 没有来源时用 科目-册-章-节
                question.tiMuSource = "来源：" + (text("Source")?.takeIf { it.isNotEmpty() }
                    ?: listOf(text("KeMu"), text("Ce"), text("Zhang"), text("Jie")).joinToString("-"))
                questions.add(question)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set up before anything can read the username at submit.
        subjectOnesharedPreferences = getSharedPreferences("subjectOnePrefsName", MODE_PRIVATE)
        setContentView(R.layout.activity_xuan_ze)
        textToSpeech = TextToSpeech(this, TtsInitListener(this, 1))
        val toolbar: Toolbar = findViewById(R.id.toolbar_xuan_ze)
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // toString on a missing extra gives the string "null", which matches neither mode check.
        daTiMode = intent.getStringExtra("daTiModeExtra").toString()
        // As on the fill-in page: one second is added for the timer and taken off in the history.
        timeLimit = intent.getIntExtra("timeNumExtra", 3600) + 1
        // Missing counts default to 0, which loadQuestions skips.
        singleChoiceCount = intent.getIntExtra("danXuanNumExtra", 0)
        trueFalseCount = intent.getIntExtra("panDuanNumExtra", 0)
        multiChoiceCount = intent.getIntExtra("duoXuanNumExtra", 0)
        keMu = intent.getStringExtra("keMuExtra")
        volume = intent.getStringExtra("ceExtra")
        chapter = intent.getStringExtra("zhangExtra")
        section = intent.getStringExtra("jieExtra")

        tvProgress = findViewById(R.id.ttv_jinDuInXuanZe)
        tvQuestion = findViewById(R.id.ttv_TiMuInXuanZe)
        tvType = findViewById(R.id.ttv_TiXingInXuanZe)
        tvScore = findViewById(R.id.ttv_benTiFenZhiInXuanZe)
        tvSource = findViewById(R.id.ttv_sourceInXuanZe)
        radioGroup = findViewById(R.id.rg_selectChoice)
        // Builds the A to F lists from an id range, which yields the six views only if those ids
        // are consecutive in R; index 0 to 5 means A to F everywhere else.
        radioButtons = (R.id.rb_selectChoiceA..R.id.rb_selectChoiceF).map { findViewById<RadioButton>(it) }
        checkBoxes = (R.id.cb_selectChoiceA..R.id.cb_selectChoiceF).map { findViewById<CheckBox>(it) }
        val highlightColor = ContextCompat.getColor(this, R.color.highlight)
        // The radio highlight is handled by RadioButtonCheckListener; each check box paints the
        // highlight when checked and clears it when unchecked.
        radioGroup.setOnCheckedChangeListener(RadioButtonCheckListener(radioButtons, highlightColor))
        for (checkBox in checkBoxes) {
            checkBox.setOnCheckedChangeListener { box, isChecked ->
                box.setBackgroundColor(if (isChecked) highlightColor else Color.TRANSPARENT)
            }
        }

        val btnPrompts = findViewById<Button>(R.id.btn_showPromptsInXuanZe)
        // Prompts are hidden in exam mode.
        btnPrompts.visibility = if (daTiMode == "考试") View.GONE else View.VISIBLE
        findViewById<Button>(R.id.btn_previousInXuanZe).setOnClickListener(XuanZeClickListener(this, 0))
        findViewById<Button>(R.id.btn_nextInXuanZe).setOnClickListener(XuanZeClickListener(this, 1))
        findViewById<Button>(R.id.btn_submitPapersInXuanZe).setOnClickListener(XuanZeClickListener(this, 2))
        btnPrompts.setOnClickListener(XuanZeClickListener(this, 3))
        // Uses the requested totals, as elsewhere.
        tvProgress.text = "第${currentIndex + 1}/${singleChoiceCount + trueFalseCount + multiChoiceCount}题"

        // SQLCipher's native libraries must load before either database opens.
        SQLiteDatabase.loadLibs(this)
        questionDatabase = SQLiteDatabase.openOrCreateDatabase(getDatabasePath("subject1Questions.db").path,
            "DATABASE_PASSWORD_PLACEHOLDER", null)
        userDatabase = SQLiteDatabase.openOrCreateDatabase(getUserDbPath(this), "DATABASE_PASSWORD_PLACEHOLDER", null)

        // Called in this order, so questions holds all single-choice first, then true/false, then
        // multiple-choice, each block in random order.
        loadQuestions("单选", singleChoiceCount)
        loadQuestions("判断", trueFalseCount)
        loadQuestions("多选", multiChoiceCount)
        // Shows question 0 once loading is done; with nothing loaded it does nothing.
        refreshQuestionView()

        // The timer starts after loading, so loading time is not on the clock.
        timer = CountdownTimerHelper(findViewById(R.id.ttv_usingTimeInXuanZe), this)
        timer!!.startWithDuration(timeLimit, daTiMode)
        startTime = System.currentTimeMillis() + 1000  // 秒级偏移，与填空题一致
    }

    /**
     * Releases the speech engine and closes both databases.
     */
    override fun onDestroy() {
        super.onDestroy()
        textToSpeech.stop()
        textToSpeech.shutdown()
        questionDatabase?.close()
        userDatabase?.close()
    }

    override fun onPause() {
        super.onPause()
        // Stops the timer while paused; onResume calls resume with the current mode.
        timer!!.stop()
    }

    override fun onResume() {
        super.onResume()
        timer!!.resume(daTiMode)
    }
}
