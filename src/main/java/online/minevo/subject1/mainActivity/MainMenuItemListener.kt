/*
 * Handles popup menu choices on MainActivity. Register and login open their screens only when a
 * network connection is present; logout clears the preferences store, and history and about open
 * their screens. Help and contribute only show a toast. Branches that don't start an activity or
 * log out set info_code to a string resource, which the shared tail turns into a toast. An unknown
 * item returns false, so the click is not consumed.
 */
package online.minevo.subject1.mainActivity

import android.content.Intent
import android.view.MenuItem
import android.widget.PopupMenu
import online.minevo.subject1.R
import online.minevo.subject1.aboutApp.AboutSoftwareActivity
import online.minevo.subject1.daTiHistory.DaTiHistoryActivity
import online.minevo.subject1.regAndLogin.LoginActivity
import online.minevo.subject1.regAndLogin.RegisterActivity
import online.minevo.subject1.publicFunctions.isNetworkConnected
import online.minevo.subject1.publicFunctions.showToast

class MainMenuItemListener(val mContext: MainActivity): PopupMenu.OnMenuItemClickListener {
    // 在类中实现 PopupMenu.OnMenuItemClickListener 接口
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Every branch that falls through to the tail sets a resource id here, so getString never
        // receives the initial 0.
        var info_code = 0
        when (item.itemId) {
            R.id.menu_item_reg -> {
                // 注册
                if (isNetworkConnected(mContext)){
                    val intent = Intent(mContext, RegisterActivity::class.java)
                    mContext.startActivity(intent)
                    return true
                }
                // Without a network, the branch falls through and the tail shows the
                // unreachable-network message instead of opening the screen.
                info_code = R.string.net_can_not_reach
            }
            R.id.menu_item_login -> {
                // 登录
                if (isNetworkConnected(mContext)){
                    val intent = Intent(mContext, LoginActivity::class.java)
                    mContext.startActivity(intent)
                    return true
                }
                info_code = R.string.net_can_not_reach
            }
            R.id.menu_item_logout -> { // 退出登录
                // 清除SharedPreferences中的用户数据
                val editor = mContext.sharedPreferences.edit()
                // clear removes every key in this store, not just the login fields. The practice
                // count and role that MainClickListener reads from the same property are reset
                // too.
                editor.clear()
                editor.apply()
                showToast(mContext, mContext.getString(R.string.had_logout))
                return true
            }
            R.id.menu_item_history -> {
                val intent = Intent(mContext, DaTiHistoryActivity::class.java)
                mContext.startActivity(intent)
                return true
            }
            R.id.menu_item_about -> {
                val intent = Intent(mContext, AboutSoftwareActivity::class.java)
                mContext.startActivity(intent)
                return true
            }
            R.id.menu_item_help_center -> {
                // 处理帮助中心点击事件
                info_code = R.string.get_help
            }
            R.id.menu_item_devote_questions -> {
                // 处理参与贡献题事件
                info_code = R.string.make_question_db_together
            }
            else -> {return false}
        }
        val info_txt = mContext.getString(info_code)
        showToast(mContext, info_txt)
        return true
    }

}
