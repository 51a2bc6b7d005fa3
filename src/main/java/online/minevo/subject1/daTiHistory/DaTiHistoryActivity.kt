/*
 * Loads every row of the DaTiHistory table from the per-user SQLCipher database, newest ID first,
 * turns each row into a HistoryEntry for the list and adds up the DaTiJiFen column for the total
 * shown above it. All the work happens once in onCreate: native libraries are loaded, the database
 * is opened, the rows are read and the database is closed, and only then are the views filled and
 * the toolbar set up. Tapping the card opens getVIPMainActivity, and the toolbar's up arrow
 * finishes this screen.
 */
package online.minevo.subject1.daTiHistory

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import ui.history.HistoryAdapter
import ui.history.HistoryEntry
import net.sqlcipher.database.SQLiteDatabase
import online.minevo.subject1.R
import online.minevo.subject1.getVIPActivity.getVIPMainActivity
import online.minevo.subject1.publicFunctions.getUserDbPath

class DaTiHistoryActivity : AppCompatActivity() {
    private lateinit var listViewHistory: ListView
    private lateinit var jiFenContent: TextView
    private var database: SQLiteDatabase? = null
    /**
     * Kept as a Long so the running sum of Int scores has more range than a single score column.
     */
    private var totalPoints: Long = INITIAL_VALUE.toLong()
    companion object { private const val INITIAL_VALUE = 0 }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)

        //初始化控件对象
        listViewHistory = findViewById(R.id.lv_datiListViewInHistory)
        jiFenContent = findViewById(R.id.ttv_jiFenValueInHistory)
        val vipCardView = findViewById<CardView>(R.id.cdv_history)
        //给卡片添加监听器开启VIP页面
        vipCardView.setOnClickListener {
            startActivity(Intent(this, getVIPMainActivity::class.java))
        }
        // SQLCipher's native libraries must be loaded before any database call, so this has to
        // come before openOrCreateDatabase.
        SQLiteDatabase.loadLibs(this)
        // Opens the file at getUserDbPath with a literal passphrase, creating the file if it does
        // not exist yet.
        database = SQLiteDatabase.openOrCreateDatabase(getUserDbPath(this), "YOUR_DB_PASSWORD",null)
        val entries = ArrayList<HistoryEntry>()
        // The sum starts from zero each time the rows are read.
        totalPoints = INITIAL_VALUE.toLong()
        //cursor是用于遍历或访问从数据库查询返回的结果数据的光标对象
        database?.use {
            // The highest ID comes first, so the list shows the most recent record at the top.
            val cursor = database?.rawQuery("SELECT * FROM DaTiHistory ORDER BY ID DESC", null)
            cursor?.use {
                while (cursor.moveToNext()) {
                    // A NULL text column becomes an empty string, so HistoryEntry never receives
                    // null for these fields.
                    val daTiTime = cursor.getString(cursor.getColumnIndex("DaTiTime")) ?: ""
                    val daTiMode = cursor.getString(cursor.getColumnIndex("DaTiMode")) ?: ""
                    val daTiLeiXing = cursor.getString(cursor.getColumnIndex("TiMuLeiXing")) ?: ""
                    val shiChang = cursor.getInt(cursor.getColumnIndex("SheZhiShiChang"))
                    val tiLiang = cursor.getInt(cursor.getColumnIndex("SheZhiTiLiang"))
                    val liShiShiChang = cursor.getInt(cursor.getColumnIndex("SuoYongShiChang"))
                    val daDuiLiang = cursor.getInt(cursor.getColumnIndex("DaDuiTiLiang"))
                    val huiDaLiang = cursor.getInt(cursor.getColumnIndex("HuiDaTiLiang"))
                    val jiFen = cursor.getInt(cursor.getColumnIndex("DaTiJiFen"))
                    // Each row adds its score, so rows scoring 5, 3 and 10 give a total of 18.
                    totalPoints += jiFen
                    val daDuiKong = cursor.getInt(cursor.getColumnIndex("DaDuiKongShu"))
                    val huiDaKong = cursor.getInt(cursor.getColumnIndex("HuiDaKongShu"))
                    val rowId = cursor.getInt(cursor.getColumnIndex("ID"))
                    val userID = cursor.getString(cursor.getColumnIndex("UserID")) ?: ""
                    // The values are passed by position, so their order must follow HistoryEntry's
                    // constructor parameters, not the order in which the columns were read.
                    entries.add(
                        HistoryEntry(
                            rowId,
                            userID,
                            daTiTime,
                            daTiMode,
                            shiChang,
                            tiLiang,
                            liShiShiChang,
                            daTiLeiXing,
                            daDuiLiang,
                            huiDaLiang,
                            jiFen,
                            daDuiKong,
                            huiDaKong
                        )
                    )
                }
            }
        }
        jiFenContent.text = getString(R.string.total_points, totalPoints)
        listViewHistory.adapter = HistoryAdapter(this, entries)
        setSupportActionBar(findViewById(R.id.toolbar_history))
        // The title is cleared, so the toolbar shows no activity label next to the up arrow.
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up arrow enabled in onCreate; finishing returns to the previous
        // screen, and true marks the event as handled.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
