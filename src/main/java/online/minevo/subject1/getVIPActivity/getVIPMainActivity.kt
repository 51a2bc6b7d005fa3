/*
 * Shows a fixed table of membership levels in a vertical RecyclerView, built as lists of strings
 * in onCreate and handed to VipLevelAdapter. A button shows the contact text as a toast. Nothing
 * is stored beyond the views.
 */
package online.minevo.subject1.getVIPActivity

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import online.minevo.subject1.R
import online.minevo.subject1.publicFunctions.showToast
import vip.VipLevelAdapter

class getVIPMainActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    /**
     * Supplies the zero fee of the first two levels, so "+" + 0 becomes "+0".
     */
    companion object { private const val INITIAL_VALUE = 0 }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_vip_main)
        recyclerView = findViewById(R.id.recyclerView)
        // The RecyclerView lays out no items until it has a layout manager.
        recyclerView.layoutManager = LinearLayoutManager(this)
        //用于注释下面列表里各个字符串的属性
        /*
        0:状态；1:费用￥；2:会员等级；3:答题次数
         */
        val data = listOf(
            listOf("状态", "费用￥", "会员等级", "答题\n次数"),
            listOf("游客", "+"+INITIAL_VALUE, "萌新用户", "≤10次"),
            listOf("登录", "+"+INITIAL_VALUE, "普通会员", "≤30次"),
            listOf("登录", "+"+20, "白银会员", "≤50次"),
            listOf("登录", "+"+30, "黄金会员", "≤500次"),
            listOf("登录", "+"+50, "铂金会员", "≤1000次"),
            listOf("登录", "+"+100, "钻石会员", "不限")
        )
        //适配器类
        val adapter = VipLevelAdapter(data)
        // The first row of data is the header; every row holds four strings in the index order
        // described in the comment above.
        recyclerView.adapter = adapter
        //给联系作者按钮添加监听器
        val contactButton = findViewById<Button>(R.id.button_contact_author)
        // Tapping only shows the contact_author string; no other screen is opened.
        contactButton.setOnClickListener { showToast(this, getString(R.string.contact_author)) }
    }
}
