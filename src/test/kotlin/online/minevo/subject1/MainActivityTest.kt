/*
 * Checks MainActivity's question filters, counts, mode switch and start checks after
 * installDatabases. Each test gets a fresh activity whose counts counted() has waited for, because
 * the count queries finish on another thread and post their results to the main looper. Spinner
 * picks go through select, which waits the same way, so an assertion right after a pick sees that
 * pick's counts and the lower spinners refilled for it. Start is pressed through pressStart, and
 * its outcome is read as the latest toast, the latest dialog or the next started intent.
 */
package online.minevo.subject1

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.app.AlertDialog
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.switchmaterial.SwitchMaterial
import online.minevo.subject1.getVIPActivity.getVIPMainActivity
import online.minevo.subject1.mainActivity.MainActivity
import online.minevo.subject1.regAndLogin.LoginActivity
import online.minevo.subject1.tianKongActivity.tianKongMainActivity
import online.minevo.subject1.xuanZeActivity.xuanZeMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Read through the controller each time; it is always the activity built in start.
     */
    private val main get() = controller.get()

    @Before
    fun start() {
        installDatabases()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        counted()
    }

    // the counts are queried on Dispatchers.IO and shown on the main thread
    private fun counted() {
        // Four rounds of a 100 ms sleep and an idle give the query time to finish and its posted
        // result time to run; one idle right after setup could run before anything is posted.
        repeat(4) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun spinner(id: Int) = main.findViewById<Spinner>(id)
    /**
     * Items come back as text in adapter order, so list asserts check the order shown.
     */
    private fun items(id: Int) = spinner(id).adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }
    private fun select(id: Int, item: String) {
        // Picks by label, so the tests read in terms of the shown text.
        spinner(id).setSelection(items(id).indexOf(item))
        counted()
    }
    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
    private fun type(id: Int, number: String) = main.findViewById<EditText>(id).setText(number)
    private fun pressStart() {
        main.findViewById<Button>(R.id.startButton).performClick()
        // One idle lets what the click posts run before the checks.
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun latestDialog() = ShadowDialog.getLatestDialog()
    private fun examTime(hours: Int, minutes: Int, seconds: Int) {
        main.findViewById<SwitchMaterial>(R.id.switchMode).isChecked = true
        // Positions equal the values: position 1 in hoursSpinner is one hour, as the 3723 below
        // shows.
        spinner(R.id.hoursSpinner).setSelection(hours)
        spinner(R.id.minutesSpinner).setSelection(minutes)
        spinner(R.id.secondsSpinner).setSelection(seconds)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun filtersCascadeInChineseOrderAndTheCountsFollowTheSelection() {
        // The all entry leads, then the subjects in Chinese order.
        assertEquals(listOf("全部科目", "安全行车常识", "道路交通安全法"), items(R.id.keMuSpinner))
        assertEquals("单选 题库共有3道", text(R.id.ttv_danXuanNum))
        assertEquals("填空 题库共有3道", text(R.id.ttv_tianKongNum))

        select(R.id.keMuSpinner, "安全行车常识")
        assertEquals(listOf("全部册", "第二册"), items(R.id.ceSpinner))
        // 全部册 with a subject: that subject's chapters only
        assertEquals(listOf("全部章", "恶劣天气", "高速公路", "夜间行车"), items(R.id.zhangSpinner))
        assertEquals("单选 题库共有1道", text(R.id.ttv_danXuanNum))
        assertEquals("判断 题库共有1道", text(R.id.ttv_panDuanNum))
        assertEquals("多选 题库共有1道", text(R.id.ttv_duoXuanNum))
        assertEquals("填空 题库共有1道", text(R.id.ttv_tianKongNum))

        select(R.id.zhangSpinner, "恶劣天气")
        assertEquals(listOf("全部节", "雾天", "雨天"), items(R.id.jieSpinner))
        assertEquals("单选 题库共有0道", text(R.id.ttv_danXuanNum))
        select(R.id.jieSpinner, "雨天")
        assertEquals("判断 题库共有0道", text(R.id.ttv_panDuanNum))
        assertEquals("多选 题库共有1道", text(R.id.ttv_duoXuanNum))

        select(R.id.keMuSpinner, "道路交通安全法")
        select(R.id.ceSpinner, "第一册")
        select(R.id.zhangSpinner, "第四章")
        // 第二节 lists before 第一节: the order is the Chinese text order, not the section number.
        assertEquals(listOf("全部节", "第二节", "第一节"), items(R.id.jieSpinner))
        assertEquals("填空 题库共有2道", text(R.id.ttv_tianKongNum))
        select(R.id.jieSpinner, "第二节")
        assertEquals("填空 题库共有1道", text(R.id.ttv_tianKongNum))
    }

    // picks in quick succession: the counts shown and checked are those of the latest pick
    @Test
    fun countsFollowTheLatestPick() {
        // For this subject the section spinner is 全部节, 第二节, 第一节, so position 1 below is 第二节 and 0
        // the all entry.
        select(R.id.keMuSpinner, "道路交通安全法")
        assertEquals(listOf("全部节", "第二节", "第一节"), items(R.id.jieSpinner))
        // Each round picks 第二节 and 2 ms later goes back, so the first pick's query may still be
        // running; labels and fields must end on the all entry's 2, 2, 1, 2, never on the earlier
        // pick's figures.
        repeat(20) {
            spinner(R.id.jieSpinner).setSelection(1)
            Thread.sleep(2)
            spinner(R.id.jieSpinner).setSelection(0)
            counted()
            assertEquals("round $it", listOf("单选 题库共有2道", "判断 题库共有2道", "多选 题库共有1道", "填空 题库共有2道"),
                listOf(R.id.ttv_danXuanNum, R.id.ttv_panDuanNum, R.id.ttv_duoXuanNum, R.id.ttv_tianKongNum).map(::text))
            assertEquals(listOf(2, 2, 1, 2), listOf(main.singleChoiceCount, main.judgeCount, main.multiChoiceCount, main.fillBlankCount))
        }
    }

    @Test
    fun examSwitchSetsLabelHintAndTimeAndTypedNumbersAreKept() {
        // Practice mode is the default, with the time spinners disabled.
        assertEquals("练习", text(R.id.ttv_mode))
        assertFalse(spinner(R.id.hoursSpinner).isEnabled)
        examTime(1, 2, 3)
        assertEquals("考试", text(R.id.ttv_mode))
        assertEquals(app.getString(R.string.select_time), text(R.id.textSheZhiTime))
        assertTrue(spinner(R.id.hoursSpinner).isEnabled && spinner(R.id.secondsSpinner).isEnabled)
        // 1 h 2 min 3 s is 3600 + 120 + 3 = 3723.
        assertEquals(3723, main.timeInSeconds)
        assertEquals("考试", main.practiceLabel)
        main.findViewById<SwitchMaterial>(R.id.switchMode).isChecked = false
        assertEquals(app.getString(R.string.select_time_not_need), text(R.id.textSheZhiTime))
        assertFalse(spinner(R.id.minutesSpinner).isEnabled)

        type(R.id.edt_danXuanNum, "2")
        type(R.id.edt_duoXuanNum, "1")
        type(R.id.edt_tianKongNum, "3")
        // A field never typed reads as 0, as panDuanNum here.
        assertEquals(listOf(2, 0, 1, 3), listOf(main.danXuanNum, main.panDuanNum, main.duoXuanNum, main.tianKongNum))
        // The typed numbers carry over to a newly built MainActivity.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("2", again.findViewById<EditText>(R.id.edt_danXuanNum).text.toString())
        assertEquals("3", again.findViewById<EditText>(R.id.edt_tianKongNum).text.toString())
        assertEquals(listOf(2, 0, 1, 3), listOf(again.danXuanNum, again.panDuanNum, again.duoXuanNum, again.tianKongNum))
    }

    @Test
    fun startOpensTheChoiceQuizOrTheFillInQuizWithEveryExtra() {
        select(R.id.keMuSpinner, "道路交通安全法")
        type(R.id.edt_danXuanNum, "2")
        type(R.id.edt_panDuanNum, "1")
        examTime(0, 1, 0)
        pressStart()
        val choice = shadowOf(main).nextStartedActivity
        assertEquals(xuanZeMainActivity::class.java.name, choice.component!!.className)
        assertEquals("考试", choice.getStringExtra("daTiModeExtra"))
        // 0 h 1 min 0 s arrives as 60 seconds.
        assertEquals(60, choice.getIntExtra("timeNumExtra", -1))
        assertEquals(listOf(2, 1, 0), listOf("danXuanNumExtra", "panDuanNumExtra", "duoXuanNumExtra").map { choice.getIntExtra(it, -1) })
        // Only the subject was chosen, so the lower filters go out as their all entries.
        assertEquals(listOf("道路交通安全法", "全部册", "全部章", "全部节"),
            listOf("keMuExtra", "ceExtra", "zhangExtra", "jieExtra").map { choice.getStringExtra(it) })

        main.findViewById<SwitchMaterial>(R.id.switchMode).isChecked = false
        // Page 1 of the pager makes start open the fill-in quiz instead.
        main.findViewById<ViewPager>(R.id.vpg_viewPagerMain).currentItem = 1
        type(R.id.edt_tianKongNum, "2")
        pressStart()
        val fillIn: Intent = shadowOf(main).nextStartedActivity
        assertEquals(tianKongMainActivity::class.java.name, fillIn.component!!.className)
        assertEquals("练习", fillIn.getStringExtra("daTiModeExtra"))
        assertEquals(2, fillIn.getIntExtra("tianKongNumExtra", -1))
        assertEquals("道路交通安全法", fillIn.getStringExtra("keMuExtra"))
    }

    @Test
    fun checksComeInTheirOrder() {
        // Each press passes one more check, giving the order: exam time, then the per-type count
        // against the bank (5 against 3 here), then a nonzero total, then the fill-in count (4
        // against 3).
        type(R.id.edt_danXuanNum, "5")
        examTime(0, 0, 4)
        pressStart()
        // 4 s is refused with a toast before any count is checked, so no dialog yet.
        assertEquals(app.getString(R.string.TimeTooShort), ShadowToast.getTextOfLatestToast())
        assertNull(latestDialog())

        examTime(0, 1, 0)
        pressStart()
        assertEquals(app.getString(R.string.danxuan_too_mutch), latestDialog()!!.message())

        type(R.id.edt_danXuanNum, "0")
        pressStart()
        assertEquals(app.getString(R.string.SumTiLiangFault), ShadowToast.getTextOfLatestToast())

        main.findViewById<ViewPager>(R.id.vpg_viewPagerMain).currentItem = 1
        type(R.id.edt_tianKongNum, "4")
        pressStart()
        assertEquals(app.getString(R.string.tiankong_too_mutch), latestDialog()!!.message())
        // No press passed every check, so nothing was started.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun loggedOutAfterTenRoundsMustLogIn() {
        // Sets the guest's round count to 10 directly, with nobody logged in.
        database("subject1LocalUserInfo.db") { it.execSQL("UPDATE UserInfo SET userDaTiCiShu = 10 WHERE username = 'guest'") }
        type(R.id.edt_danXuanNum, "1")
        pressStart()
        val dialog = latestDialog() as AlertDialog
        assertEquals("萌新用户 您已经练习了10次，请先登录以继续。", dialog.message())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun loggedInLevelsNeedTheirUpgrade() {
        type(R.id.edt_danXuanNum, "1")
        // rounds, role -> the level asked for (null: no gate)
        val cases = listOf(Triple(29, 110, null), Triple(30, 110, "白银会员"), Triple(30, 111, null),
            Triple(50, 111, "黄金会员"), Triple(600, 111, "铂金会员"), Triple(500, 113, null),
            Triple(1000, 113, "钻石会员"), Triple(5000, 114, null))
        for ((rounds, role, needed) in cases) {
            // Clears the last case's dialog, so a null latest dialog means none was shown this
            // time.
            ShadowDialog.reset()
            // The activity's own preferences are rewritten each case and are read when start is
            // pressed.
            main.sharedPreferences.edit().putBoolean("isLoggedIn", true).putString("username", "小明")
                .putInt("userRoleID", role).putInt("userDaTiCiShu", rounds).commit()
            pressStart()
            val dialog = latestDialog() as AlertDialog?
            if (needed == null) {
                assertNull("$rounds/$role", dialog)
                // Also takes the started quiz off the queue, so the next case starts from an empty
                // one.
                assertEquals(xuanZeMainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
            } else {
                assertTrue(dialog!!.message().contains("需要${needed}等级才能继续学习"))
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals(getVIPMainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
            }
        }
    }
}
