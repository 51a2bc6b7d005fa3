/*
 * Runs the main screen of a question-bank app: onCreate wires a subject, volume, chapter and
 * section spinner chain, a time picker, a practice/exam switch, a two-page ViewPager and a popup
 * menu, then opens an encrypted user database that stays open until onDestroy.
 * updateQuestionCounts reads the current filter labels, counts each question type off the main
 * thread, and writes the totals to the shared ViewModel and to the text views of both pages.
 * Counts typed on the pages arrive through onEditTextChanged and are saved to preferences. Several
 * listeners are built with this activity, whose public fields hold the shared state: filter
 * labels, counts and the chosen time.
 */
package online.minevo.subject1.mainActivity

import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.tabs.TabLayout
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.sqlcipher.database.SQLiteDatabase
import online.minevo.subject1.R
import online.minevo.subject1.databinding.ActivityMainBinding
import online.minevo.subject1.publicFunctions.QuestionDatabase
import online.minevo.subject1.publicFunctions.SharedDataViewModel
import holder.ContextHolder
import online.minevo.subject1.publicFunctions.getUserDbPath

/**
 * Implements ActivityCallbacks and OnEditTextChangeListener so other objects can report back to it
 * through those interfaces; the filter labels, counts and timeInSeconds are public mutable fields
 * for that shared use.
 */
class MainActivity : AppCompatActivity(), ActivityCallbacks, OnEditTextChangeListener {
    lateinit var pagerAdapter: MainPagerAdapter
    private var tabLayout: TabLayout? = null
    var viewPager: ViewPager? = null
    /**
     * Latest totals from updateQuestionCounts, one per type; they stay 0 until the first recount
     * finishes on its background thread.
     */
    var singleChoiceCount = INITIAL_VALUE
    var judgeCount = INITIAL_VALUE
    var multiChoiceCount = INITIAL_VALUE
    var fillBlankCount = INITIAL_VALUE
    private lateinit var keMuSpinner: Spinner
    private lateinit var ceSpinner: Spinner
    private lateinit var zhangSpinner: Spinner
    private lateinit var jieSpinner: Spinner
    lateinit var hoursSpinner: Spinner
    lateinit var minutesSpinner: Spinner
    lateinit var secondsSpinner: Spinner
    /**
     * Set by the TimePicker callback in onCreate whenever an hour, minute or second is picked; 0
     * until then.
     */
    var timeInSeconds = INITIAL_VALUE
    @OptIn(ExperimentalCoroutinesApi::class)
    private val countDispatcher = Dispatchers.IO.limitedParallelism(1)
    private lateinit var questionCountHelper: QuestionCounter
    private lateinit var sharedDataViewModel: SharedDataViewModel
    lateinit var sharedPreferences: SharedPreferences
    lateinit var database: SQLiteDatabase
    /**
     * Current filters passed to countQuestions; each starts at its no-filter label, so the first
     * count covers the whole bank.
     */
    var allSubjectLabel: String = "全部科目"
    var allVolumeLabel: String = "全部册"
    var allChapterLabel: String = "全部章"
    var allSectionLabel: String = "全部节"
    var practiceLabel: String = "练习"
    // 两个页面上输入的各类题目数量
    var danXuanNum = INITIAL_VALUE
    var panDuanNum = INITIAL_VALUE
    var duoXuanNum = INITIAL_VALUE
    var tianKongNum = INITIAL_VALUE

    /**
     * Counts every question of each type for the selected subject, volume, chapter and section (a
     * "全部…" label applies no filter). The results are pushed to the ViewModel and to both pager pages.
     */
    fun updateQuestionCounts() {
        // The four counts are queried on the IO dispatcher. Views and LiveData are then written on
        // Main, because LiveData.value may only be set from the main thread.
        // One recount runs at a time, in the order of the picks, so the latest selection's counts
        // are written and shown last.
        CoroutineScope(countDispatcher).launch {
            // All four calls get the same four filters; only the type string changes.
            singleChoiceCount = questionCountHelper.countQuestions("单选", allSubjectLabel, allVolumeLabel, allChapterLabel, allSectionLabel)
            judgeCount = questionCountHelper.countQuestions("判断", allSubjectLabel, allVolumeLabel, allChapterLabel, allSectionLabel)
            multiChoiceCount = questionCountHelper.countQuestions("多选", allSubjectLabel, allVolumeLabel, allChapterLabel, allSectionLabel)
            fillBlankCount = questionCountHelper.countQuestions("填空", allSubjectLabel, allVolumeLabel, allChapterLabel, allSectionLabel)

            withContext(Dispatchers.Main) {
                // Only three counts are published to the ViewModel; the fill-in count reaches the
                // UI only through the second page below.
                sharedDataViewModel.dataLive.value = singleChoiceCount
                sharedDataViewModel.statusLive.value = multiChoiceCount
                sharedDataViewModel.errorLive.value = judgeCount

                // Pages are found by a tag built from the pager id and the page position (0 here,
                // 1 below); if a page is not attached yet, as can happen on the call from onCreate
                // made before the adapter is set, only an error is logged.
                val firstFragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vpg_viewPagerMain}:0") as? FirstFragment
                firstFragment?.let {
                    // The view references are refreshed from the fragment's current view on each
                    // recount; if that view is gone they become null and the text writes are
                    // skipped.
                    firstFragment.danXuanNumText = it.view?.findViewById(R.id.ttv_danXuanNum)
                    firstFragment.danXuanNumText?.text = "单选 题库共有" + singleChoiceCount + "道"

                    firstFragment.panDuanNumText = it.view?.findViewById(R.id.ttv_panDuanNum)
                    firstFragment.panDuanNumText?.text = "判断 题库共有" + judgeCount + "道"

                    firstFragment.duoXuanNumText = it.view?.findViewById(R.id.ttv_duoXuanNum)
                    firstFragment.duoXuanNumText?.text = "多选 题库共有" + multiChoiceCount + "道"
                } ?: Log.e("MainActivity", "FirstFragment 未初始化")

                val secondFragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.vpg_viewPagerMain}:1") as? SecondFragment
                secondFragment?.let {
                    val tianKongNumTextView = it.view?.findViewById<TextView>(R.id.ttv_tianKongNum)
                    tianKongNumTextView?.text = "填空 题库共有" + fillBlankCount + "道"
                } ?: Log.e("MainActivity", "SecondFragment 未初始化")
            }
        }
    }

    companion object {
        const val INITIAL_VALUE = 0
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Settings file; the typed page counts go to a separate "data" file in onEditTextChanged.
        sharedPreferences = getSharedPreferences("subjectOnePrefsName", MODE_PRIVATE)
        sharedDataViewModel = ViewModelProvider(this).get(SharedDataViewModel::class.java)
        val mainActivityViewBinding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(mainActivityViewBinding.root)

        hoursSpinner = findViewById(R.id.hoursSpinner)
        minutesSpinner = findViewById(R.id.minutesSpinner)
        secondsSpinner = findViewById(R.id.secondsSpinner)

        // 创建TimePicker并传入回调函数
        val timePicker = TimePicker(this) { timeInSeconds ->
            // 将返回整数输出到日志
            this.timeInSeconds = timeInSeconds
            Log.d("跟踪时间设置", timeInSeconds.toString())
        }

        // 将Spinner对象传递给TimePicker
        timePicker.hoursSpinner = hoursSpinner
        timePicker.minutesSpinner = minutesSpinner
        timePicker.secondsSpinner = secondsSpinner

        // 设置分钟Spinner的初始选项为11
        minutesSpinner.setSelection(11) // 将初始选中的选项设置为索引为11的选项

        // The indexes 0, 1 and 2 are paired with the hours, minutes and seconds spinners
        // respectively.
        hoursSpinner.onItemSelectedListener = TimePickerSpinnerListener(timePicker, 0)
        minutesSpinner.onItemSelectedListener = TimePickerSpinnerListener(timePicker, 1)
        secondsSpinner.onItemSelectedListener = TimePickerSpinnerListener(timePicker, 2)

        // The time spinners start disabled whatever the switch's initial state is.
        hoursSpinner.isEnabled = false
        minutesSpinner.isEnabled = false
        secondsSpinner.isEnabled = false

        // 设置切换按钮的监听器
        val sheZhiTVText: TextView = findViewById(R.id.textSheZhiTime)
        val switchButton: SwitchMaterial = findViewById(R.id.switchMode)
        val switchButtonTTV: TextView = findViewById(R.id.ttv_mode)

        // 设置初始状态
        val initialStatus = switchButton.isChecked
        // The label follows the switch at creation: checked shows exam, unchecked shows practice.
        switchButtonTTV.text = if (initialStatus) "考试" else "练习"

        switchButton.setOnCheckedChangeListener(ModeToggleListener(this, switchButtonTTV, sheZhiTVText))

        val databaseHelper = QuestionDatabase(this)
        questionCountHelper = QuestionCounter(databaseHelper)

        updateQuestionCounts()

        tabLayout = findViewById(R.id.tb_tabLayoutTiKu)
        viewPager = findViewById(R.id.vpg_viewPagerMain)
        pagerAdapter = MainPagerAdapter(supportFragmentManager)
        viewPager?.adapter = pagerAdapter
        tabLayout?.setupWithViewPager(viewPager)

        // 初始化Spinner对象
        keMuSpinner = findViewById(R.id.keMuSpinner)
        ceSpinner = findViewById(R.id.ceSpinner)
        zhangSpinner = findViewById(R.id.zhangSpinner)
        jieSpinner = findViewById(R.id.jieSpinner)

        val contextHolder = ContextHolder(this)

        val dbHelper = QuestionDatabase(contextHolder.context)
        // A HashSet merges subjects found in both tables, so a subject present in each appears
        // once in the spinner.
        val keMuList = HashSet<String>()
        val tables = arrayOf(
            "table_xuanze", "table_tiankong")

        for (table in tables) {
            val cursor = dbHelper.openDatabase()
                .rawQuery("SELECT DISTINCT KeMu FROM $table", null)
            val keMuColumnIndex = cursor.getColumnIndex("KeMu")
            // getColumnIndex returns -1 when the table lacks KeMu; that table is then skipped with
            // an error log.
            if (keMuColumnIndex >= 0) {
                while (cursor.moveToNext()) {
                    keMuList.add(cursor.getString(keMuColumnIndex))
                }
            } else {
                Log.e("InitSpinner", "Column 'KeMu' not found in table $table")
            }
            // Each cursor is closed before the next table is queried.
            cursor.close()
        }
        val chineseCollator = Collator.getInstance(Locale.CHINA)
        // The Chinese-locale Collator orders names by Chinese collation rules instead of raw code
        // points.
        val sortedList = keMuList.sortedWith(chineseCollator)
            .toMutableList()
        // Inserted after sorting so the no-filter entry always stays at position 0; its text
        // matches allSubjectLabel's default.
        sortedList.add(0, "全部科目") // 添加默认选项
        val adapter = ArrayAdapter(
            contextHolder.context, android.R.layout.simple_spinner_item,
            sortedList
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        keMuSpinner.adapter = adapter

        // 为Spinner添加监听器
        keMuSpinner.onItemSelectedListener =
            SubjectSelectedListener(contextHolder, ceSpinner, this)
        ceSpinner.onItemSelectedListener =
            ChapterSelectedListener(contextHolder, keMuSpinner, zhangSpinner, this)
        zhangSpinner.onItemSelectedListener =
            SectionSelectedListener(contextHolder, ceSpinner, keMuSpinner, jieSpinner, this)
        jieSpinner.onItemSelectedListener = JieSelectedListener(this)

        val startButton: Button = findViewById(R.id.startButton)

        // The user database is opened through SQLCipher with a passphrase and created if absent;
        // it stays open for the activity's life and is closed in onDestroy.
        database = SQLiteDatabase.openOrCreateDatabase(
            getUserDbPath(this),
            "DB_PASSWORD_PLACEHOLDER",
            null
        )

        startButton.setOnClickListener(MainClickListener(this, switchButton, 0))

        // A new PopupMenu is built and inflated on every tap of the menu icon.
        findViewById<ImageButton>(R.id.ico_menu).setOnClickListener { view ->
            val popupMenu = PopupMenu(this, view)
            popupMenu.menuInflater.inflate(R.menu.main_menu, popupMenu.menu)
            popupMenu.setOnMenuItemClickListener(MainMenuItemListener(this))
            popupMenu.show()
        }
    }

    // 页面上的题目数量改变时记下数量，并存入 "data" 以便页面重建时恢复
    override fun onEditTextChanged(fragment: Fragment, text: String) {
        // The edits are written asynchronously by apply at the end of the method.
        val editor = getSharedPreferences("data", MODE_PRIVATE).edit()
        // For the first page the text argument is ignored and all three inputs are re-read, so one
        // edit saves all three. Empty or non-numeric text counts as 0 while the raw string is
        // still stored, for example "12a" sets danXuanNum to 0 and saves "12a".
        if (fragment is FirstFragment) {
            val single = fragment.danXuanEdit?.text?.toString() ?: ""
            val judge = fragment.panDuanEdit?.text?.toString() ?: ""
            val multiChoice = fragment.duoXuanEdit?.text?.toString() ?: ""
            danXuanNum = single.toIntOrNull() ?: 0
            panDuanNum = judge.toIntOrNull() ?: 0
            duoXuanNum = multiChoice.toIntOrNull() ?: 0
            editor.putString("single", single).putString("judge", judge).putString("multiChoice", multiChoice)
        } else {
            // Any other fragment is treated as the fill-in page, and the passed text is used
            // directly.
            tianKongNum = text.toIntOrNull() ?: 0
            editor.putString("tianKong", text)
        }
        editor.apply()
    }

    override fun onPostResume() {
        super.onPostResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the connection opened in onCreate.
        database.close()
    }

}
