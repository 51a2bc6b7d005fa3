/*
 * Drives the quiz activity under Robolectric through its intent extras and views, checking what it
 * shows, how it grades answers and what it writes to the two database files named by user and
 * bank. Each test first runs installDatabases, then builds the activity with launch and uses
 * choose, click and press to answer, move between questions and dismiss dialogs. After each click
 * or button press, the main looper is idled so that posted work runs before the asserts. Results
 * are read back from the latest dialog's message, through stats and queryInt, and through direct
 * database queries.
 */
package online.minevo.subject1

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import java.util.concurrent.TimeUnit
import online.minevo.subject1.xuanZeActivity.xuanZeMainActivity
import quiz.QuestionBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The Robolectric runner gives a main looper whose clock only moves when idleFor is called, which
 * is how the timer tests control time.
 */
@RunWith(RobolectricTestRunner::class)
class XuanZeQuizTest {
    /**
     * Set only by launch, so every helper that reads it must run after a launch.
     */
    private lateinit var quiz: xuanZeMainActivity
    /**
     * File names handed to queryInt and database: this one holds DaTiHistory and UserInfo, and
     * bank holds table_xuanze with each question's counts.
     */
    private val user = "subject1LocalUserInfo.db"
    private val bank = "subject1Questions.db"

    /**
     * Runs before every test, so each test starts from whatever installDatabases leaves in both
     * files.
     */
    @Before
    fun install() = installDatabases()

    // the extras MainClickListener gives
    private fun launch(mode: String, time: Int, single: Int, judge: Int, multi: Int) {
        // With counts 1, 1, 1 the first test expects the order single, judge, multi. Mode "考试"
        // with time 5 starts a countdown from 00:05.
        val intent = Intent(RuntimeEnvironment.getApplication(), xuanZeMainActivity::class.java)
            .putExtra("daTiModeExtra", mode).putExtra("timeNumExtra", time)
            .putExtra("danXuanNumExtra", single).putExtra("panDuanNumExtra", judge).putExtra("duoXuanNumExtra", multi)
            .putExtra("keMuExtra", "道路交通安全法").putExtra("ceExtra", "全部册")
            .putExtra("zhangExtra", "全部章").putExtra("jieExtra", "全部节")
        // setup() carries the activity through create, start and resume, so views are filled and
        // the timer is running when launch returns.
        quiz = Robolectric.buildActivity(xuanZeMainActivity::class.java, intent).setup().get()
    }

    /**
     * Evaluated on every access, so after a next or previous click it follows the question now on
     * screen.
     */
    private val question get() = quiz.questions[quiz.currentIndex]
    private fun click(id: Int) {
        quiz.findViewById<View>(id).performClick()
        // Clicks may post work; idle() runs what is due now without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun choose(letters: String) {
        for (letter in letters) {
            // "C" gives offset 2, so the id becomes rb_selectChoiceA + 2; this needs the six
            // option ids to be consecutive. It only checks boxes and never clears them.
            val i = "ABCDEF".indexOf(letter)
            // The current question's type picks between the checkbox and the radio-button rows.
            if (question.questionType == "多选") quiz.findViewById<CheckBox>(R.id.cb_selectChoiceA + i).isChecked = true
            else quiz.findViewById<RadioButton>(R.id.rb_selectChoiceA + i).isChecked = true
        }
    }
    /**
     * The cast fails for a dialog that is not an AlertDialog, which is why the prompt test reads
     * its dialog uncast.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun press(button: Int) {
        dialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun text(id: Int) = quiz.findViewById<TextView>(id).text.toString()
    /**
     * Returns [DaDuiCiShu, HuiDaCiShu] for one question, for example [0, 1] after one wrong
     * answer.
     */
    private fun stats(id: Int) = listOf("DaDuiCiShu", "HuiDaCiShu").map { queryInt(bank, "SELECT $it FROM table_xuanze WHERE ID = $id") }

    @Test
    fun answerAndSubmitSavesTheHistoryTheStatsAndTheGuestRound() {
        launch("练习", 0, 1, 1, 1)
        assertEquals(listOf("单选", "判断", "多选"), quiz.questions.map { it.questionType })
        assertEquals("第1/3题", text(R.id.ttv_jinDuInXuanZe))
        assertEquals("题型:单选", text(R.id.ttv_TiXingInXuanZe))
        assertEquals(question.questionContent, text(R.id.ttv_TiMuInXuanZe))
        assertEquals(View.VISIBLE, quiz.findViewById<RadioButton>(R.id.rb_selectChoiceD).visibility)
        assertEquals(View.GONE, quiz.findViewById<CheckBox>(R.id.cb_selectChoiceA).visibility)
        val ids = quiz.questions.map { it.questionId }

        choose(question.correctAnswers!!)
        click(R.id.btn_nextInXuanZe)
        assertEquals("第2/3题", text(R.id.ttv_jinDuInXuanZe))
        assertEquals(View.GONE, quiz.findViewById<RadioButton>(R.id.rb_selectChoiceC).visibility)
        // Chooses whichever of A and B is not the stored answer, so the judge question is answered
        // wrong.
        choose(if (question.correctAnswers == "A") "B" else "A")
        click(R.id.btn_nextInXuanZe)
        assertEquals(View.VISIBLE, quiz.findViewById<CheckBox>(R.id.cb_selectChoiceE).visibility)
        choose(question.correctAnswers!!)
        click(R.id.btn_nextInXuanZe)
        assertEquals("已经到达最后一题，是否交卷？", dialog().message())
        press(DialogInterface.BUTTON_POSITIVE)

        // 2 right out of 3 gives the message shown. Per question, the answered count rises by 1
        // for each answer and the right count only for correct ones.
        assertEquals("你答对了 2 题，共回答了 3 题。\n积分+ 5。", dialog().message())
        assertEquals(listOf(listOf(1, 1), listOf(0, 1), listOf(1, 1)), ids.map { stats(it) })
        database(user) { db ->
            db.rawQuery("SELECT UserID, DaTiMode, SheZhiShiChang, SheZhiTiLiang, TiMuLeiXing, DaDuiTiLiang, HuiDaTiLiang, DaTiJiFen FROM DaTiHistory", null).use {
                assertTrue(it.moveToFirst())
                assertEquals(listOf("萌新用户", "练习", "0", "3", "单选、判断、多选", "2", "3", "5"), (0 until 8).map { i -> it.getString(i) })
            }
        }
        assertEquals(1, queryInt(user, "SELECT userDaTiCiShu FROM UserInfo WHERE username = 'guest'"))
        // The second positive press, on the result dialog, finishes the activity.
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(quiz.isFinishing)
    }

    @Test
    fun gradingWantsExactlyTheCorrectOptions() {
        launch("练习", 0, 0, 0, 1)
        val correct = question.correctAnswers!!   // ABD
        // The cases are the full answer (right), the answer minus its last letter (partial,
        // wrong), a superset "ABCD" (wrong), and empty (wrong and not counted as answered).
        for ((given, right) in listOf(correct to 1, correct.dropLast(1) to 0, "ABCD" to 0, "" to 0)) {
            // Cleared first because choose only ever checks boxes.
            quiz.checkBoxes().forEach { it.isChecked = false }
            choose(given)
            quiz.saveCurrentAnswer()
            // single() shows that repeated saves for the same question replace one record rather
            // than adding more.
            val record = quiz.answerRecords.single()
            assertEquals(given, right, record.daDuiCiShuBenTiBenLun)
            assertEquals(if (given.isEmpty()) 0 else 1, record.huiDaCiShuBenTiBenLun)
            assertEquals(if (right == 1) question.questionScore else 0L, record.huiDaJiFenBenTiBenLun)
        }
    }

    @Test
    fun aQuestionComesBackFromAParcelWithTheFieldsItWrites() {
        launch("练习", 0, 1, 1, 0)      // options and counts left null
        quiz.questions.forEach { question ->
            val back = throughParcel(question, QuestionBean.CREATOR)
            // the id and the answers are not parcelled
            back.questionId = question.questionId
            back.correctAnswers = question.correctAnswers
            // Depends on QuestionBean's equals comparing the fields that survived the parcel.
            assertEquals(question, back)
        }
    }

    /**
     * Like choose, this range assumes cb_selectChoiceA to cb_selectChoiceF are consecutive ids.
     */
    private fun xuanZeMainActivity.checkBoxes() = (R.id.cb_selectChoiceA..R.id.cb_selectChoiceF).map { findViewById<CheckBox>(it) }

    @Test
    fun previousAndNextKeepAnswersAndTheDialogsStopAndRestartTheTimer() {
        launch("练习", 0, 2, 0, 0)
        click(R.id.btn_previousInXuanZe)
        // Previous on the first question shows a notice instead of moving.
        assertEquals("已经到达第一题", dialog().message())
        val shown = text(R.id.ttv_usingTimeInXuanZe)
        // Moves the fake clock 3 seconds while the notice is open; the shown time must not change.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        assertEquals("the timer stops while the notice is open", shown, text(R.id.ttv_usingTimeInXuanZe))
        press(DialogInterface.BUTTON_POSITIVE)
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        assertNotEquals(shown, text(R.id.ttv_usingTimeInXuanZe))

        choose("C")
        click(R.id.btn_nextInXuanZe)
        // The next question starts blank, and going back restores the saved choice C.
        assertFalse(quiz.findViewById<RadioButton>(R.id.rb_selectChoiceC).isChecked)
        click(R.id.btn_previousInXuanZe)
        assertTrue(quiz.findViewById<RadioButton>(R.id.rb_selectChoiceC).isChecked)

        click(R.id.btn_submitPapersInXuanZe)
        assertEquals("您还有题目没有完成，确认提交吗？", dialog().message())
        // The negative button cancels, so no history row is written.
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(0, queryInt(user, "SELECT COUNT(*) FROM DaTiHistory"))
        click(R.id.btn_submitPapersInXuanZe)
        press(DialogInterface.BUTTON_POSITIVE)
        // Only the first question was answered, so the answered count is 1.
        assertEquals(1, queryInt(user, "SELECT HuiDaTiLiang FROM DaTiHistory"))
    }

    @Test
    fun examCountsDownHasNoPromptAndSubmitsWhenTimeIsUp() {
        launch("考试", 5, 1, 0, 0)
        assertEquals(View.GONE, quiz.findViewById<Button>(R.id.btn_showPromptsInXuanZe).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        // Two seconds into a 5-second countdown, the display is 00:04 or 00:03 depending on when
        // the ticks land.
        assertTrue(text(R.id.ttv_usingTimeInXuanZe) in listOf("00:04", "00:03"))
        choose(question.correctAnswers!!)
        // Five more seconds pass the limit, so the time-up dialog opens without any submit click.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
        assertEquals("时间到！ ", dialog().message())
        press(DialogInterface.BUTTON_POSITIVE)
        // DaDuiTiLiang is 1 because the answer chosen before time ran out is still graded.
        assertEquals(listOf("考试", "5", "1"), listOf("DaTiMode", "SheZhiShiChang", "DaDuiTiLiang").map { c ->
            database(user) { db -> db.rawQuery("SELECT $c FROM DaTiHistory", null).use { it.moveToFirst(); it.getString(0) } }
        })
    }

    @Test
    fun promptShowsTheAnswerAndTheCorrectRateAndReadsAloud() {
        // Written before launch so the loaded question carries these counts, shown as "3/5".
        database(bank) { it.execSQL("UPDATE table_xuanze SET DaDuiCiShu = 3, HuiDaCiShu = 5 WHERE TiXing = '多选'") }
        launch("练习", 0, 0, 0, 1)
        click(R.id.btn_showPromptsInXuanZe)
        val prompt = ShadowDialog.getLatestDialog()
        assertEquals(question.correctAnswers, prompt.findViewById<TextView>(R.id.ttv_DaAnContentInXuanZe).text.toString())
        assertEquals("3/5", prompt.findViewById<TextView>(R.id.ttv_correctRateContentInXuanZe).text.toString())
        prompt.findViewById<ImageButton>(R.id.btn_readAloudInXuanZe).performClick()
        // The TextToSpeech shadow records the last text spoken, which must equal the prompt's
        // contents.
        assertEquals(prompt.findViewById<TextView>(R.id.ttv_promptsContentInXuanZe).text.toString(),
            shadowOf(quiz.textToSpeech).lastSpokenText)
    }
}
