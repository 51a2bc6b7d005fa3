/*
 * Sends the user onward from the prompt dialogs built in MainClickListener. Mode 0 opens
 * LoginActivity, and any other mode opens getVIPMainActivity.
 */
package online.minevo.subject1.mainActivity

import android.content.DialogInterface
import android.content.Intent
import online.minevo.subject1.getVIPActivity.getVIPMainActivity
import online.minevo.subject1.regAndLogin.LoginActivity

// 用于处理弹窗对话框点击的监听 0 登陆 1 会员 这样就不用写很多点击操作了
class DialogClickListener(private val activity: MainActivity, private val mode: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // The clicked dialog and button index are ignored, so only the mode fixed at construction
        // picks the target.
        when(mode) {
            0 -> { activity.startActivity(Intent(activity, LoginActivity::class.java)) }
            else -> { activity.startActivity(Intent(activity, getVIPMainActivity::class.java)) }
        }
    }
}
