/*
 * Covers the history, about, VIP and menu screens, each built by Robolectric after
 * installDatabases. History rows are inserted straight into subject1LocalUserInfo.db and read back
 * through the list adapter of a newly built activity. The about screen's website comes from the
 * file at the subject1.website.url property when online, and the menu test calls the popup's click
 * listener directly, then reads the intent or toast that each choice leaves and the network state
 * it depends on.
 */
package online.minevo.subject1

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import online.minevo.subject1.aboutApp.AboutSoftwareActivity
import online.minevo.subject1.daTiHistory.DaTiHistoryActivity
import online.minevo.subject1.getVIPActivity.getVIPMainActivity
import online.minevo.subject1.mainActivity.MainActivity
import online.minevo.subject1.regAndLogin.LoginActivity
import online.minevo.subject1.regAndLogin.RegisterActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HistoryAboutVipMenuTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun clearSetting() {
        // Cleared so an about screen in another test does not fetch from this test's URL.
        System.clearProperty("subject1.website.url")
    }

    @Test
    fun historyListsRoundsNewestFirstWithTheirTotalAndTheVipCard() {
        installDatabases()
        // With no rounds recorded the total shows 0.
        val empty = Robolectric.buildActivity(DaTiHistoryActivity::class.java).setup().get()
        assertEquals("0", empty.findViewById<TextView>(R.id.ttv_jiFenValueInHistory).text.toString())
        database("subject1LocalUserInfo.db") {
            // Two users' rows: the scores 5 and 3 make the total 8 checked below, and 3725 s set
            // and 65 s used are the durations formatted further down.
            it.execSQL("INSERT INTO DaTiHistory (UserID, DaTiTime, DaTiMode, SheZhiShiChang, SuoYongShiChang, TiMuLeiXing, DaTiJiFen) VALUES ('guest1', 't1', '考试', 3725, 65, '单选', 5)")
            it.execSQL("INSERT INTO DaTiHistory (UserID, DaTiTime, DaTiMode, SheZhiShiChang, SuoYongShiChang, TiMuLeiXing, DaTiJiFen) VALUES ('guest2', 't2', '练习', 0, 7, '填空题', 3)")
        }
        // A second activity is needed because the first read the table before these inserts.
        val history = Robolectric.buildActivity(DaTiHistoryActivity::class.java).setup().get()
        assertEquals("8", history.findViewById<TextView>(R.id.ttv_jiFenValueInHistory).text.toString())
        val list = history.findViewById<ListView>(R.id.lv_datiListViewInHistory)
        assertEquals(2, list.adapter.count)
        // Row 0 is guest2, the later row, so the list runs newest first.
        val newest = list.adapter.getView(0, null, list)
        assertEquals("用户：guest2", newest.findViewById<TextView>(R.id.ttv_userID).text.toString())
        val older = list.adapter.getView(1, null, list)
        // 3725 s is 3600 + 120 + 5, one hour, two minutes, five seconds; 65 s is 0 h 1 min 5 s.
        assertEquals("设置时长：1 小时 2 分钟 5 秒", older.findViewById<TextView>(R.id.ttv_sheZhiShiChang).text.toString())
        assertEquals("实际用时：0 小时 1 分钟 5 秒", older.findViewById<TextView>(R.id.ttv_suoYongShiChang).text.toString())

        history.findViewById<CardView>(R.id.cdv_history).performClick()
        assertEquals(getVIPMainActivity::class.java.name, shadowOf(history).nextStartedActivity.component!!.className)
        // The home item finishes the screen instead of starting another.
        history.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(history.isFinishing)
    }

    /**
     * Each call builds a fresh activity, so the website fetch runs again under the current network
     * state.
     */
    private fun about(): AboutSoftwareActivity = Robolectric.buildActivity(AboutSoftwareActivity::class.java).setup().get()

    @Test
    fun aboutShowsTheVersionsAndOpensAndSharesTheFetchedWebsite() {
        installDatabases()
        goOnline()
        // The activity fetches this file and takes its website_url line, as LinkFetchTask does.
        System.setProperty("subject1.website.url", UpdateServer.url("current.txt"))
        val online = Robolectric.buildActivity(AboutSoftwareActivity::class.java).setup().get()
        val name = online.findViewById<TextView>(R.id.ttv_AppName)
        assertEquals(app.getString(R.string.app_name), name.text.toString())
        assertNotEquals(Typeface.DEFAULT, name.typeface)
        assertEquals(ContextCompat.getColor(app, R.color.color_3), name.currentTextColor)
        assertEquals("APP版本: 1.0.0", online.findViewById<TextView>(R.id.ttv_AppVersion).text.toString())
        assertEquals("题库版本: 1.0.0", online.findViewById<TextView>(R.id.ttv_DatabaseVersion).text.toString())
        val website = UpdateServer.url("website.html")
        // websiteUrl is only set after the fetch posts back, so the test polls until it equals the
        // served website.html URL.
        waitFor { online.websiteUrl.takeIf { it == website } }

        online.findViewById<TextView>(R.id.textViewOpenWebsite).performClick()
        val view = shadowOf(online).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(website, view.dataString)
        online.findViewById<ImageView>(R.id.img_ViewShareLink).performClick()
        // Sharing starts a chooser; the ACTION_SEND intent travels inside it as EXTRA_INTENT.
        val share = shadowOf(online).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(website, share.getStringExtra(Intent.EXTRA_TEXT))

        goOffline()
        // Offline, nothing is fetched and the screen keeps its built-in default address.
        assertEquals("https://site.example", about().websiteUrl)
    }

    @Test
    fun vipShowsTheLevelTableAndTheContactMessage() {
        val vip = Robolectric.buildActivity(getVIPMainActivity::class.java).setup().get()
        val table = vip.findViewById<RecyclerView>(R.id.recyclerView)
        // Seven rows, so 6 below is the last.
        assertEquals(7, table.adapter!!.itemCount)
        // Binds row 6 into a freshly created holder without laying out the RecyclerView, then
        // reads the four cells in column order.
        val row = table.adapter!!.createViewHolder(table, 0).also { table.adapter!!.bindViewHolder(it, 6) }.itemView as android.view.ViewGroup
        assertEquals(listOf("登录", "+100", "钻石会员", "不限"), (0 until 4).map { (row.getChildAt(it) as TextView).text.toString() })
        vip.findViewById<Button>(R.id.button_contact_author).performClick()
        // The contact button only shows a toast and starts nothing.
        assertEquals(app.getString(R.string.contact_author), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun menuOpensScreensOrSaysWhy() {
        installDatabases()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ImageButton>(R.id.ico_menu).performClick()
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the listener as a tap would, asserts it reported the item handled, and returns the
        // started intent, or null when the item only shows a toast.
        fun choose(id: Int): Intent? {
            val item: MenuItem = popup.menu.findItem(id)
            assertTrue(shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item))
            return shadowOf(main).nextStartedActivity
        }
        assertEquals(DaTiHistoryActivity::class.java.name, choose(R.id.menu_item_history)!!.component!!.className)
        assertEquals(AboutSoftwareActivity::class.java.name, choose(R.id.menu_item_about)!!.component!!.className)
        assertEquals(null, choose(R.id.menu_item_help_center))
        assertEquals(app.getString(R.string.get_help), ShadowToast.getTextOfLatestToast())
        choose(R.id.menu_item_devote_questions)
        assertEquals(app.getString(R.string.make_question_db_together), ShadowToast.getTextOfLatestToast())

        val prefs = app.getSharedPreferences("subjectOnePrefsName", Context.MODE_PRIVATE)
        // commit writes at once, so the values are there before logout runs.
        prefs.edit().putBoolean("isLoggedIn", true).putString("username", "xiaoming").commit()
        choose(R.id.menu_item_logout)
        // Logout empties the whole preferences file, not only the two keys set here.
        assertTrue(prefs.all.isEmpty())
        assertEquals(app.getString(R.string.had_logout), ShadowToast.getTextOfLatestToast())

        // Register and login open their screens only online; offline, login shows
        // net_can_not_reach and starts nothing.
        goOnline()
        assertEquals(RegisterActivity::class.java.name, choose(R.id.menu_item_reg)!!.component!!.className)
        assertEquals(LoginActivity::class.java.name, choose(R.id.menu_item_login)!!.component!!.className)
        goOffline()
        assertEquals(null, choose(R.id.menu_item_login))
        assertEquals(app.getString(R.string.net_can_not_reach), ShadowToast.getTextOfLatestToast())
    }
}
