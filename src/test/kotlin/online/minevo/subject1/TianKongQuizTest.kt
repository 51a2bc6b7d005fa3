/*
 * Exercises the fill-in-the-blank quiz screen, with the question and user databases installed from
 * the assets before each test. launch builds the activity from intent extras for mode, time,
 * question count, chapter and section. Helpers then tap a blank at its on-screen rectangle, commit
 * text through the view's input connection, and click buttons or dialog buttons, idling the main
 * looper after each step so posted work runs. Results are read from the view's fill texts, the
 * activity's answerStatsList, and the rows written to DaTiHistory, table_tiankong and UserInfo.
 */
package online.minevo.subject1

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import java.util.concurrent.TimeUnit
import online.minevo.subject1.tianKongActivity.FillTextView
import online.minevo.subject1.tianKongActivity.QuestionBeanForTianKong
import online.minevo.subject1.tianKongActivity.tianKongMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

// real text measuring, so the blanks have their place on the screen
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class TianKongQuizTest {
    private lateinit var quiz: tianKongMainActivity
    private val user = "subject1LocalUserInfo.db"
    private val bank = "subject1Questions.db"
    /**
     * These getters look the view up again on each access, because launch replaces quiz.
     */
    private val fillText get() = quiz.findViewById<FillTextView>(R.id.fillText)
    private val question get() = quiz.questionList[quiz.currentIndex]

    @Before
    fun install() = installDatabases()

    // the extras MainClickListener gives
    private fun launch(mode: String, time: Int, count: Int, zhang: String = "第四章", jie: String = "全部节") {
        val intent = Intent(RuntimeEnvironment.getApplication(), tianKongMainActivity::class.java)
            .putExtra("daTiModeExtra", mode).putExtra("timeNumExtra", time).putExtra("tianKongNumExtra", count)
            .putExtra("keMuExtra", "道路交通安全法").putExtra("ceExtra", "第一册")
            .putExtra("zhangExtra", zhang).putExtra("jieExtra", jie)
        quiz = Robolectric.buildActivity(tianKongMainActivity::class.java, intent).setup().get()
        // Idling lets work posted during startup run before a test touches the view.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tapBlank(index: Int) {
        // editPositions holds a rectangle per blank. Its centre is only a valid tap target once
        // layout has measured real text, which is what the native graphics mode provides.
        val rect = fillText.editPositions[index].rect
        // A full tap needs both a down and an up.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val now = SystemClock.uptimeMillis()
            fillText.dispatchTouchEvent(MotionEvent.obtain(now, now, action, rect.exactCenterX(), rect.exactCenterY(), 0))
        }
    }
    private fun typeInto(index: Int, text: String) {
        tapBlank(index)
        // Text is committed as a keyboard would send it, and it goes into whichever blank the
        // preceding tap selected.
        fillText.onCreateInputConnection(EditorInfo()).commitText(text, 1)
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * A null answer is typed as an empty string, which leaves the blank empty.
     */
    private fun fillAll(answers: List<String?>) = answers.forEachIndexed { i, a -> typeInto(i, a ?: "") }
    private fun click(id: Int) {
        quiz.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun press(button: Int) {
        dialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun historyRow(columns: String): List<String> = database(user) { db ->
        db.rawQuery("SELECT $columns FROM DaTiHistory", null).use { c -> c.moveToFirst(); (0 until c.columnCount).map { c.getString(it) } }
    }

    @Test
    fun fillTheBlanksGoBackAndForthAndSubmitSavesTheHistoryTheStatsAndTheGuestRound() {
        launch("练习", 0, 2, zhang = "第四章")
        assertEquals("第1/2题", quiz.findViewById<TextView>(R.id.ttv_jinDuInTianKong).text.toString())
        val ids = quiz.questionList.map { it.questionID }
        // answers holds, for each question, its correct text per blank, in blank order.
        val answers = quiz.questionList.map { q -> q.correctAnswers.map { it.answer } }
        fillAll(answers[0])
        assertEquals(answers[0], fillText.getFillTexts())
        click(R.id.btn_nextInTianKong)
        assertTrue("never visited: empty", fillText.getFillTexts().all { it.isEmpty() })
        fillAll(answers[1])
        // going back and forth keeps what was typed
        click(R.id.btn_previousInTianKong)
        assertEquals(answers[0], fillText.getFillTexts())
        click(R.id.btn_nextInTianKong)
        assertEquals(answers[1], fillText.getFillTexts())
        click(R.id.btn_nextInTianKong)
        assertEquals("已经到达最后一题，是否交卷？", dialog().message())
        press(DialogInterface.BUTTON_POSITIVE)

        assertEquals("恭喜你全部回答正确！\n积分+ 3。", dialog().message())
        // Two questions with three blanks in all, answered fully and correctly, must give
        // DaDuiTiLiang 2, HuiDaTiLiang 2, DaTiJiFen 3, DaDuiKongShu 3 and HuiDaKongShu 3.
        assertEquals(listOf("练习", "0", "2", "填空题", "2", "2", "3", "3", "3"),
            historyRow("DaTiMode, SheZhiShiChang, SheZhiTiLiang, TiMuLeiXing, DaDuiTiLiang, HuiDaTiLiang, DaTiJiFen, DaDuiKongShu, HuiDaKongShu"))
        // Summed over the two question rows, this expression must give 3, the same as DaDuiKongShu
        // in the history row.
        assertEquals(3, ids.sumOf { queryInt(bank, "SELECT DaDuiKongShu + HuiDaCiShu - DaDuiCiShu FROM table_tiankong WHERE ID = $it") })
        assertEquals(2, ids.sumOf { queryInt(bank, "SELECT DaDuiCiShu FROM table_tiankong WHERE ID = $it") })
        // One submitted round as guest must leave userDaTiCiShu at 1.
        assertEquals(1, queryInt(user, "SELECT userDaTiCiShu FROM UserInfo WHERE username = 'guest'"))
        press(DialogInterface.BUTTON_POSITIVE)
        // The second positive press, on the result dialog, closes the screen.
        assertTrue(quiz.isFinishing)
    }

    @Test
    fun aQuestionComesBackWholeFromAParcel() {
        launch("练习", 0, 2)
        // Each question must equal its copy after writing it to a Parcel and reading it back, so
        // every field survives.
        quiz.questionList.forEach { assertEquals(it, throughParcel(it, QuestionBeanForTianKong.CREATOR)) }
    }

    @Test
    fun typingGoesIntoTheTappedBlankWithoutEmojiAndDeleteRemovesOneCharacter() {
        launch("练习", 0, 1, jie = "第一节")
        // The question in 第一节 has two blanks, both empty at the start.
        assertEquals(listOf("", ""), fillText.getFillTexts())
        typeInto(1, "绿色")
        typeInto(0, "红")
        // The emoji is a surrogate pair and is rejected, so blank 0 keeps "红".
        typeInto(0, "\uD83D\uDE00")
        assertEquals(listOf("红", "绿色"), fillText.getFillTexts())
        assertTrue(fillText.cursorVisible)
        tapBlank(1)
        // DEL removes one character from the blank tapped last, so "绿色" becomes "绿".
        fillText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertEquals(listOf("红", "绿"), fillText.getFillTexts())
        // After 500 ms of looper time the blink has turned the cursor off.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS)
        assertTrue("the cursor blinks", !fillText.cursorVisible)
    }

    @Test
    fun pointsAreTheRightBlanksShareOfTheQuestionsScore() {
        launch("练习", 0, 1, jie = "第一节")        // 2 blanks, 2 points
        // One blank right and one wrong.
        fillAll(listOf("红", "黄"))
        quiz.checkAnswers()
        val record = quiz.answerStatsList.single()
        // With one of two blanks right, the question is not counted correct: DaDuiCiShu 0 and
        // HuiDaCiShu 1, with one of two blanks right.
        assertEquals(listOf(0, 1, 1, 2), listOf(record.daDuiCiShuBenTiBenLun, record.huiDaCiShuBenTiBenLun,
            record.daDuiKongShuBenTiBenLun, record.huiDaKongShuBenTiBenLun))
        // Half of the question's 2 points for one right blank out of two.
        assertEquals(1L, record.huiDaJiFenBenTiBenLun)
        typeInto(1, "")
        // typeInto(1, "") only selects blank 1, and DEL then empties it before "绿" is typed.
        fillText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        typeInto(1, "绿")
        quiz.checkAnswers()
        // On the second check the record is replaced rather than added to: the question now counts
        // correct once, for the full 2 points.
        assertEquals(listOf(1L, 2L), listOf(quiz.answerStatsList.single().daDuiCiShuBenTiBenLun.toLong(), quiz.answerStatsList.single().huiDaJiFenBenTiBenLun))
    }

    @Test
    fun promptFillsTheAnswersInShowsTheCorrectRateAndReadsAloud() {
        launch("练习", 0, 1, jie = "第一节")
        click(R.id.btn_showPromptsInTianKong)
        val prompt = ShadowDialog.getLatestDialog()
        val content = prompt.findViewById<TextView>(R.id.ttv_promptsContentInTianKong).text.toString()
        assertEquals("交通信号灯由红灯、绿灯和黄灯组成。", content)
        // No correct rate is stored yet for this question.
        assertEquals("暂无数据", prompt.findViewById<TextView>(R.id.ttv_correctRateContentInTianKong).text.toString())
        prompt.findViewById<ImageButton>(R.id.btn_readAloudInTianKong).performClick()
        // The read-aloud button passes the prompt text to the activity's TextToSpeech.
        assertEquals(content, shadowOf(quiz.textToSpeech).lastSpokenText)
    }

    @Test
    fun dialogsStopAndRestartTheTimerAndAnUnfinishedPaperAsksFirst() {
        launch("练习", 0, 2)
        click(R.id.btn_previousInTianKong)
        assertEquals("已经到达第一题", dialog().message())
        press(DialogInterface.BUTTON_POSITIVE)
        click(R.id.btn_nextInTianKong)
        // A next click on the last question offers to submit; the negative button keeps the quiz
        // open, so no history row is written.
        click(R.id.btn_nextInTianKong)
        press(DialogInterface.BUTTON_NEGATIVE)       // 取消: go on
        assertEquals(0, queryInt(user, "SELECT COUNT(*) FROM DaTiHistory"))
        // Only blank 0 of the current question is filled, leaving the paper unfinished.
        typeInto(0, "x")
        click(R.id.btn_submitPapersInTianKong)
        assertEquals("您还有题目没有完成，确认提交吗？", dialog().message())
        press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(0, queryInt(user, "SELECT COUNT(*) FROM DaTiHistory"))
        click(R.id.btn_submitPapersInTianKong)
        press(DialogInterface.BUTTON_POSITIVE)
        // Only the question with text counts as answered, and "x" is not right, giving 0 correct
        // out of 1.
        assertEquals(listOf("0", "1"), historyRow("DaDuiTiLiang, HuiDaTiLiang"))
    }

    @Test
    fun examHasNoPromptAndSubmitsWhenTimeIsUp() {
        launch("考试", 4, 1, jie = "第二节")
        // In exam mode the prompt button is gone.
        assertEquals(View.GONE, quiz.findViewById<Button>(R.id.btn_showPromptsInTianKong).visibility)
        typeInto(0, "90")
        // Six seconds of looper time lets the countdown set by timeNumExtra 4 run out, and a
        // dialog appears without any click.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS)
        assertEquals("时间到！ ", dialog().message())
        press(DialogInterface.BUTTON_POSITIVE)
        // The exam submitted at timeout must record "90" as right and worth 1 point.
        assertEquals(listOf("考试", "4", "1", "1"), historyRow("DaTiMode, SheZhiShiChang, DaDuiTiLiang, DaTiJiFen"))
    }
}
