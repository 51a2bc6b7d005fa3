/*
 * Handles three kinds of click, chosen by the mode given at construction. Mode 0 is the main
 * screen's start button, mode 1 reads a fill-in question aloud, and any other mode reads a choice
 * question aloud. owner and control are typed Any and cast in onClick, so each mode needs its
 * matching pair of objects, or the cast throws ClassCastException. The start path first gates on
 * practice count against login state and role level. It then checks the timer and question counts
 * for the current pager page, and finally starts a quiz activity with the selections passed as
 * Intent extras.
 */
package online.minevo.subject1.mainActivity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.switchmaterial.SwitchMaterial
import online.minevo.subject1.R
import online.minevo.subject1.tianKongActivity.tianKongMainActivity
import online.minevo.subject1.xuanZeActivity.xuanZeMainActivity
import online.minevo.subject1.publicFunctions.showToast

// 点击事件
class MainClickListener(private val owner: Any, private val control: Any, private val mode:Int): View.OnClickListener {
    override fun onClick(v: View) {
        when (mode){
            0 -> onStartClick(owner as MainActivity, control as SwitchMaterial)
            1 -> onTianKongSpeakClick(owner as TextView, control as tianKongMainActivity)
            else-> onXuanZeSpeakClick(owner as TextView, control as xuanZeMainActivity)
        }
    }
    // 开始答题按钮
    private fun onStartClick(activity: MainActivity, switchMode : SwitchMaterial){
        // Both values come from the activity's sharedPreferences; the username default only shows
        // up in the dialog text below.
        val isLoggedIn = activity.sharedPreferences.getBoolean("isLoggedIn", false)
        val username = activity.sharedPreferences.getString("username", "萌新用户")
        // 先看看那个没登陆的用户做了几次题

        Log.d("跟踪", "进入checkLocalDaTiHistoryCount")
        // Reads the practice count stored on the guest row. A null database, a null cursor or a
        // missing row all yield 0, and use closes the cursor once the value is read.
        val userNotLoginCount = activity.database?.rawQuery("SELECT userDaTiCiShu FROM UserInfo WHERE username = ?", arrayOf("guest"))?.use {
            if (it.moveToFirst()) it.getInt(it.getColumnIndexOrThrow("userDaTiCiShu")) else 0
        } ?: 0 // 数据库或查询结果为空时为0

        // 用户登录后做题的数量
        val userLoginedCount = activity.sharedPreferences.getInt("userDaTiCiShu", 0)
        // The gates use the larger of the guest count and the logged-in count. For example, guest
        // 12 and saved 3 gives 12, which prompts for login when not logged in.
        val temp = maxOf(userNotLoginCount, userLoginedCount) // 取较大的那个数量

        // 是否显示提示对话框的标识及等级界别 判定规则
        var showAlertDialog = false
        // The flag later becomes DialogClickListener's mode, so 0 leads to login and 1 leads to
        // the VIP page.
        var alertDailogFlag = 0 // 0: 需要登录，1: 需要升级
        // Holds a key into roleID2StringMap below, so the message can name the level that is
        // required.
        var needUpgradeLevel = 110 // 需要升级到的等级的键值

        // 初始化用户的等级
        val userRoleMapFlag = activity.sharedPreferences.getInt("userRoleID", 0) //获得用户角色的映射键

        // 如果没有登录且练习满10次
        if (!isLoggedIn && temp >= 10) {
            // When not logged in, 10 or more practices always prompt for login, whatever the
            // stored role is.
            showAlertDialog = true
            alertDailogFlag = 0
            needUpgradeLevel = 110
        }
        // 登陆了 做过1000次题目 没满钻石
        else if(isLoggedIn && temp >= 1000 && userRoleMapFlag < 114) {
            // The logged-in branches run from the highest threshold down, so the first match names
            // the highest level the count requires. For example, temp 600 with role 111 fails the
            // 1000 test, then matches at 500 and asks for 113. With role 113 instead, every lower
            // branch also fails, because it needs a smaller role, so no dialog is shown.
            showAlertDialog = true
            alertDailogFlag = 1
            needUpgradeLevel = 114
        }
        // 登陆了 做过500次题目 没满铂金
        else if (isLoggedIn && temp >= 500 && userRoleMapFlag < 113) {
            showAlertDialog = true
            alertDailogFlag = 1
            needUpgradeLevel = 113
        }
        // 登陆了 做过50次题目 没满黄金
        else if (isLoggedIn && temp >= 50 && userRoleMapFlag < 112) {
            showAlertDialog = true
            alertDailogFlag = 1
            needUpgradeLevel = 112
        }
        // 登陆了 做过30次题目 没满白银
        else if(isLoggedIn && temp >= 30 && userRoleMapFlag < 111) {
            showAlertDialog = true
            alertDailogFlag = 1
            needUpgradeLevel = 111
        }

        // A dialog ends the click at the return below, so the timer and question checks only run
        // for users who pass the gate.
        if(showAlertDialog){ // 需要登录或升级
            // Role keys absent from this map, such as any value outside 0 and 110 to 114, print
            // the fallback text through the elvis operators below.
            val roleID2StringMap = mapOf( // 等级映射转中文
                0 to "萌新用户",
                110 to "普通会员",
                111 to "白银会员",
                112 to "黄金会员",
                113 to "铂金会员",
                114 to "钻石会员"
            )

            // 弹出提升等级提示框

            val alertDialogBuilder = android.app.AlertDialog.Builder(activity)
            alertDialogBuilder.setIcon(R.mipmap.subject_one_app_ico)
            alertDialogBuilder.setTitle("提示")
            val MMsg: String
            if (alertDailogFlag == 0) {
                // The login message only names the user and the count, because no level applies
                // before login.
                MMsg = "$username 您已经练习了$temp" + "次，请先登录以继续。"
            }
            else{
                MMsg = "$username 您已经练习了$temp" +
                        "次。\n" +
                        "您的账号等级为${roleID2StringMap[userRoleMapFlag]?: "未知等级"}，\n" +
                        "需要${roleID2StringMap[needUpgradeLevel]?: "未知等级"}等级才能继续学习。"
            }
            alertDialogBuilder.setMessage(MMsg)

            // alertDailogFlag is handed over as the listener's mode, which decides which activity
            // the 好的 button opens.
            val xxxListener = DialogClickListener(activity, alertDailogFlag)
            // 设置对话框按钮
            alertDialogBuilder.setPositiveButton("好的", xxxListener)
            // 创建对话框实例
            val alertDialog = alertDialogBuilder.create()
            // 获取对话框的窗口
            val window = alertDialog.window
            // 设置窗口宽度和高度（以像素为单位）
            window?.setLayout(800, 600)
            // 显示对话框
            alertDialog.show()

            return // 弹出提示后不再继续
        }

        // 如果开关开启了 就把它赋值
        var timeValue = ""
        // The timer is only read when the switch passed as control is on. Otherwise timeValue
        // stays empty and the exam time sent later stays 0.
        if (switchMode.isChecked) {
            timeValue = activity.timeInSeconds.toString()
            // 时间为空时提示
            if (timeValue.isEmpty()){
                showToast(activity, activity.getString(R.string.TimeCantBeZero))
                return
            }
            // 转换为整数，格式错误时抛出异常
            timeValue.toInt()

            // The timer is saved as a string under the key time in the data preferences file.
            // apply writes it in the background.
            val sharedPreferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("time", timeValue)
            editor.apply()
        }

        // 获取当前fragment的index 目的是为了获得当前页面的题目总数的信息
        val currentPosition = activity.viewPager?.currentItem

        // pagerAdapter.getItem is asked for the fragment at the pager's current index. A null
        // viewPager leaves this null, so neither branch below runs and the click does nothing.
        val currentFragment: Fragment? = currentPosition?.let { activity.pagerAdapter.getItem(it) }
        // 如果当前页面是FirstFragment
        if(currentFragment is FirstFragment){
            // 再转换一次 好处理
            if (currentFragment is FirstFragment) {
                // 再次获取当前fragment
                val currentIndex = currentPosition?.let { activity.pagerAdapter.getItem(it) }
                // 不是FirstFragment则不处理
                if(currentIndex !is FirstFragment){return}

                // 获得各类题目的数量
                val danXuan_num = activity.danXuanNum
                val panDuan_num = activity.panDuanNum
                val duoXuan_num = activity.duoXuanNum
                // The three requested counts are summed. With the exam switch on, the sum may not
                // exceed the timer value, so 20 questions with a timer of 15 are rejected.
                val alliance_num = danXuan_num + panDuan_num + duoXuan_num
                Log.d("跟踪时间handfirstfragment", "time"+timeValue+" ")

                // 如果考试模式开启需要考虑时间的运算
                var ei_mTime:Int = 0
                // The switch is looked up again by id here, rather than using the switchMode
                // parameter.
                if (activity.findViewById<SwitchMaterial>(R.id.switchMode).isChecked) {
                    ei_mTime = timeValue.toInt()
                    Log.d("跟踪时间设置 if (switchMode", ei_mTime.toString())

                    // 检查用户输入的考试时间是否能负担所有的题目
                    if (alliance_num > ei_mTime){
                        showToast(activity, activity.getString(R.string.TimeTooShort))
                        return
                    }
                }
                // 各类题目数量是否超出题库数量
                val key_Map = mapOf(
                    R.string.danxuan_too_mutch to (danXuan_num>activity.singleChoiceCount),
                    R.string.panduan_too_mutch to (panDuan_num>activity.judgeCount),
                    R.string.duoxuan_too_mutch to (duoXuan_num>activity.multiChoiceCount)
                )
                for (ki in key_Map.entries) {
                    // 题目异常
                    if (ki.value) {
                        val alertText = activity.getString(ki.key) // 获取对应的中文字符串
                        val dialogBuilder = AlertDialog.Builder(activity)
                        dialogBuilder.setTitle("提示")
                        dialogBuilder.setMessage(alertText)
                        // 添加一个"确定"按钮
                        dialogBuilder.setPositiveButton("确定") { _, _ -> }
                        // 显示对话框
                        dialogBuilder.show()
                        return
                    }
                }
                //  题目数量为0
                if(alliance_num == 0){
                    // This is reached only when each type fits its bank, so an all-zero request is
                    // the last case rejected.
                    showToast(activity, activity.getString(R.string.SumTiLiangFault))
                    return
                }
                // 至此题目的数量都没出错 跳转吧
                // 把题目用的相关资源 在这里跳转
                val intent = Intent(activity, xuanZeMainActivity::class.java)
                // In practice mode ei_mTime goes out as 0, and the three counts are sent
                // separately, not as their sum.
                intent.putExtra("daTiModeExtra", activity.practiceLabel) // 练习或考试
                intent.putExtra("timeNumExtra", ei_mTime) // 时间
                intent.putExtra("panDuanNumExtra", panDuan_num) // 需要多少道判断题
                intent.putExtra("danXuanNumExtra", danXuan_num) // 需要多少道单选题
                intent.putExtra("duoXuanNumExtra", duoXuan_num) // 需要多少道多选题
                Log.d("跟踪传出", "题目数量：panDuan"+ (panDuan_num)+"，danXuan"+ (danXuan_num)+"，duoXuan"+ (duoXuan_num))
                // The subject, volume, chapter and section labels are passed through from the
                // activity unchanged.
                intent.putExtra("keMuExtra", activity.allSubjectLabel)
                intent.putExtra("ceExtra", activity.allVolumeLabel)
                intent.putExtra("zhangExtra", activity.allChapterLabel)
                intent.putExtra("jieExtra", activity.allSectionLabel)
                activity.startActivity(intent)
                // 至此点击开始答题跳转至相关答题页面
            }

        }
        // 如果当前页面是SecondFragment 同上
        else if(currentFragment is SecondFragment) {

            // Follows the same order as the choice branch, but for fill-in questions: timer check,
            // then the fillBlankCount limit, then the zero check, then tianKongMainActivity.
            if (currentFragment is SecondFragment) {
                // 再次获取当前fragment
                val currentIndex = currentPosition?.let { activity.pagerAdapter.getItem(it) }
                // 不是SecondFragment则不处理
                if(currentIndex !is SecondFragment){return}

                val tianKongNum = activity.tianKongNum
                Log.d("跟踪1", "tianKongNum: "+tianKongNum)
                Log.d("跟踪1", "time: "+timeValue)

                // 如果考试模式开启需要考虑时间的运算
                var ei_mTime:Int = 0
                if (activity.findViewById<SwitchMaterial>(R.id.switchMode).isChecked) {
                    ei_mTime = timeValue.toInt()
                    Log.d("跟踪1", "timeValue: $ei_mTime")
                    // 检查用户输入的考试时间是否能负担所有的题目
                    if (tianKongNum > ei_mTime){
                        showToast(activity, activity.getString(R.string.TimeTooShort))
                        return
                    }
                }

                // 填空题的最大数量
                val maxTianKongNum = activity.fillBlankCount
                // The bank limit is checked before the zero check, so an over-limit request gets a
                // dialog rather than a toast.
                if(tianKongNum > maxTianKongNum){
                    val alrtStr = activity.getString(R.string.tiankong_too_mutch)
                    val dialogBuilder = AlertDialog.Builder(activity)
                    dialogBuilder.setTitle("提示")
                    dialogBuilder.setMessage(alrtStr)
                    dialogBuilder.setPositiveButton("确定") { _, _ -> }
                    dialogBuilder.show()
                    return
                }
                // 空题目集
                if(tianKongNum == 0){
                    showToast(activity, activity.getString(R.string.SumTiLiangFault))
                    return
                }
                // 至此题目的数量都没出错 跳转吧
                // 把题目用的相关资源 在这里跳转
                val intent = Intent(activity, tianKongMainActivity::class.java)
                intent.putExtra("daTiModeExtra", activity.practiceLabel) // 练习或考试
                intent.putExtra("timeNumExtra", ei_mTime) // 时间
                intent.putExtra("tianKongNumExtra", tianKongNum) // 需要多少道填空题
                intent.putExtra("keMuExtra", activity.allSubjectLabel)
                intent.putExtra("ceExtra", activity.allVolumeLabel)
                intent.putExtra("zhangExtra", activity.allChapterLabel)
                intent.putExtra("jieExtra", activity.allSectionLabel)

                activity.startActivity(intent)
                // 至此点击开始答题跳转至相关答题页面

            }

        }
    }
    // 填空题 点击朗读文字
    private fun onTianKongSpeakClick(textView: TextView, activity: tianKongMainActivity){
        // Reads whatever text the clicked TextView shows at click time.
        val speakContent = textView.text.toString()
        // 开始朗读：各种按钮TTS朗读开关
        // textToSpeech 未初始化时按 null 处理
        val textToSpeech = try { activity.textToSpeech } catch (e: UninitializedPropertyAccessException) { null }
        if (textToSpeech != null) { // 判定有无tts朗读器
            // 设置音频属性
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
            // Attributes and a speech rate of 0.9, slightly slower than normal, are set again on
            // every click before speaking.
            textToSpeech.setAudioAttributes(audioAttributes)
            // 设置朗读属性
            textToSpeech.setSpeechRate(0.9f)

            // 进行文本朗读
            val params = Bundle()
            params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC)
            // Every call reuses the fixed utterance id. QUEUE_FLUSH drops any speech still
            // playing, so a new click cuts off the previous reading.
            params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "unique_id") // 设置语音id
            // 提交朗读内容
            textToSpeech.speak(speakContent, TextToSpeech.QUEUE_FLUSH, params, null)

        } else {
            Log.e("TextToSpeech", "TextToSpeech is not initialized.")
        }

    }
    // 选题点击朗读事件选定朗读文本并播报
    private fun onXuanZeSpeakClick(textView: TextView, activity: xuanZeMainActivity) {
        // Matches onTianKongSpeakClick step for step; only the activity type differs.
        val speakContent = textView.text.toString()
        // 开始朗读：各种按钮TTS朗读开关
        // textToSpeech 未初始化时按 null 处理
        val textToSpeech = try { activity.textToSpeech } catch (e: UninitializedPropertyAccessException) { null }
        if (textToSpeech != null) { // 判定有无tts朗读器
            // 设置音频属性
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
            textToSpeech.setAudioAttributes(audioAttributes)
            // 设置朗读属性
            textToSpeech.setSpeechRate(0.9f)

            // 进行文本朗读
            val params = Bundle()
            params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC)
            params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "unique_id") // 设置语音id
            // 提交朗读内容
            textToSpeech.speak(speakContent, TextToSpeech.QUEUE_FLUSH, params, null)

        } else {
            Log.e("TextToSpeech", "TextToSpeech is not initialized.")
        }
    }
}
