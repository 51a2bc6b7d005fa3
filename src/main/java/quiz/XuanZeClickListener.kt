/*
 * Handles the navigation, submit and hint buttons of the choice-question screen, with action
 * choosing the behaviour: 0 steps back, 1 steps forward, 2 submits, and any other value opens the
 * hint dialog. Every branch works directly on state held by xuanZeMainActivity: currentIndex,
 * questions, the timer, endTime, answerRecords and the score counters. Navigation and submit save
 * the current answer first, so the visible question's record is up to date before the index moves
 * or totals are summed. Confirmation dialogs hand the activity and a numeric code to
 * DialogButtonListener, which receives the button press.
 */
package quiz

import android.app.AlertDialog
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import dialog.PromptDialog
import online.minevo.subject1.R
import online.minevo.subject1.mainActivity.MainClickListener
import online.minevo.subject1.xuanZeActivity.xuanZeMainActivity

/**
 * One instance is made per button with a fixed action; the activity reference is held for the
 * listener's lifetime.
 */
class XuanZeClickListener(val activity: xuanZeMainActivity, val action: Int) :
    View.OnClickListener {
    // 点击事件处理
    override fun onClick(v: View?) {
        when (action) {
            //上一题
            0 -> {
                // 保存当前题目答案
                activity. saveCurrentAnswer()
                // At index 0 the index is left unchanged, the timer is stopped and a notice is
                // shown. The progress text below is still rewritten with the unchanged position.
                if (activity.currentIndex > 0) {
                    // After moving back, the view is refreshed for the new index. The progress
                    // text then reads currentIndex + 1 over the sum of the three type counts; for
                    // example, index 4 with 10 + 5 + 5 questions shows 第5/20题.
                    activity.currentIndex--
                    activity.refreshQuestionView()
                } else{
                    activity.timer?.stop()
                    val title = "提示"
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle(title)
                        .setMessage("已经到达第一题")
                        //注意，里面点击时需要知道currentpage是哪个,所以用一个自定义类来获取这些数据,通过一个带参数的构造方法来获取想要的数据
                        .setPositiveButton(
                            "确定",
                            DialogButtonListener(activity, 3)
                        )
                        .show()
                }
                //设置目录中的进度
                activity.tvProgress.text =
                    "第" +
                            (activity.currentIndex + 1) + "/" +
                            "${(activity.singleChoiceCount + activity.trueFalseCount + activity.multiChoiceCount)}" + "题"
            }

            //下一题
            1 -> {
                // 保存当前题目答案
                activity.saveCurrentAnswer()
                val questionList = activity.questions
                // The last valid index is size - 1, so with 20 questions index 19 is the last one
                // that can advance. A press there records endTime and stops the timer before
                // asking whether to hand in.
                if (activity.currentIndex < questionList.size - 1) {
                    activity.currentIndex++
                    activity.refreshQuestionView()
                } else{
                    //显示最后一题,和停止计时
                    Log.d("跟踪", "currentQuestionIndex: ${activity.currentIndex}")
                    Log.d("跟踪", " list.size: ${questionList.size}")
                    val title = "提示"
                    val builder = AlertDialog.Builder(activity)
                    // 获取当前时间戳（毫秒级）
                    activity.endTime = System.currentTimeMillis()
                    // 停止计时器
                    activity.timer?.stop()
                    builder.setTitle(title)
                        .setMessage("已经到达最后一题，是否交卷？")
                        //注意，里面点击时需要知道currentpage是哪个,所以用一个自定义类来获取这些数据,通过一个带参数的构造方法来获取想要的数据
                        .setPositiveButton(
                            "确定",
                            DialogButtonListener(activity, 4)
                        )
                        .setNegativeButton(
                            "取消",
                            DialogButtonListener(activity, 5)
                        )
                        .show()
                }
                //设置目录中的进度
                activity.tvProgress.text =
                    "第" +
                            (activity.currentIndex + 1) + "/" +
                            "${(activity.singleChoiceCount + activity.trueFalseCount + activity.multiChoiceCount)}" + "题"
            }
            //交卷
            2 -> {
                // 停止计时器
                activity.timer?.stop()

                // 保存当前题目答案
                activity.saveCurrentAnswer()

                // 初始化统计变量
                activity.correctCount = 0
                // The totals are reset before summing because the loop adds into the activity's
                // fields; without the reset, a second submit press would count every record twice.
                activity.answeredCount = 0
                activity.score = 0 // 总分

                // 遍历答题记录，累计总分
                val typeSet = mutableSetOf<String>() // 题目类型集合
                // Each record adds its own answered count, correct count and score. Type names go
                // into a set that keeps first-insertion order, so records typed 单选, 单选, 判断 become
                // 单选、判断 in questionType, and a null type is skipped.
                for (answerRecord in activity.answerRecords) {
                    activity.correctCount += answerRecord.daDuiCiShuBenTiBenLun     // 累加总共答对题目总数
                    activity.answeredCount += answerRecord.huiDaCiShuBenTiBenLun   // 累加已答题目总数
                    activity.score += answerRecord.huiDaJiFenBenTiBenLun                     // 累加总分
                    answerRecord.huiDaTiMuLeiXingBenTiBenLun?.let { typeSet.add(it) } // 收集题目类型
                }

                // 更新 questionType 字段
                activity.questionType = typeSet.joinToString("、")

                val questionList = activity.questions
                //交卷时，问题不是全部做完
                if (activity.answeredCount < questionList.size) {
                    Log.d(
                        "btnSubmitPapers",
                        "${activity.answeredCount} ${questionList.size}",
                    )

                    activity.endTime = System.currentTimeMillis() // 获取当前时间戳

                    val title = "提示"
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle(title)
                        .setMessage("您还有题目没有完成，确认提交吗？")
                        //注意，里面点击时需要知道currentpage是哪个,所以用一个自定义类来获取这些数据,通过一个带参数的构造方法来获取想要的数据
                        .setPositiveButton("确认", DialogButtonListener(activity, 1))
                        .setNegativeButton("取消", DialogButtonListener(activity, 2))
                        .show()
                } else{
                    //交卷时，问题恰好做完
                    // 获取当前时间戳（毫秒级）
                    activity.endTime = System.currentTimeMillis()
                    // 更新每道题的统计数据
                    for (answerRecord in activity.answerRecords) {
                        // Stats are updated per question id from each record. Afterwards the
                        // history is saved, the user info is updated and the result dialog is
                        // shown, in that order.
                        activity.updateQuestionStats(answerRecord.questionId, answerRecord)
                    }

                    //保存答题记录
                    activity.saveAnswerHistory()

                    // 更新用户信息
                    activity. updateUserInfo()

                    // 弹出结果对话框
                    activity.showResultDialog()
                }
            }
            //题目查看提示
            else -> {
                // 获取当前题目 null位置不显示
                val question = activity.questions[activity.currentIndex]
                // Requires currentIndex to lie inside questions. The hint falls back to the
                // question text when prompts is null; when both are null, onClick returns before
                // any dialog is built.
                val prompts = question.prompts ?: question.questionContent ?: return

                // 直接创建PromptDialog实例
                val promptDialog = PromptDialog(activity)

                val view =
                    activity.layoutInflater.inflate(R.layout.dialog_prompts_xuan_ze, null)

                val ttvPrompts =
                    view.findViewById<TextView>(R.id.ttv_promptsContentInXuanZe)

                val ttvDaAn =
                    view.findViewById<TextView>(R.id.ttv_DaAnContentInXuanZe)
                // The prompt text is parsed as HTML, so its tags are rendered rather than shown.
                // The two-argument fromHtml needs API level 24 or later.
                ttvPrompts.text = Html.fromHtml(
                    prompts,
                    Html.FROM_HTML_MODE_LEGACY
                )
                ttvDaAn.text = question.correctAnswers.toString()

                // 朗读按钮的朗读按钮
                val readAloud =
                    view.findViewById<ImageButton>(R.id.btn_readAloudInXuanZe)
                // The read-aloud button is wired to MainClickListener and given the prompt
                // TextView filled just above.
                readAloud.setOnClickListener(
                    MainClickListener(
                        ttvPrompts,
                        activity,
                        2
                    )
                )
                // 正确率
                val ttvCorrectRate =
                    view.findViewById<TextView>(R.id.ttv_correctRateContentInXuanZe)
                val answerCount = question.answerCount
                // A missing or zero answer count shows 暂无数据 instead of a ratio, which keeps an x/0
                // figure off screen. Otherwise the text is correctCount/answerCount, for example
                // 3/4 for three correct out of four.
                if (answerCount == null || answerCount == 0) {
                    ttvCorrectRate.text = "暂无数据"
                } else{
                    val dataShow = "${question.correctCount}/${answerCount}"
                    ttvCorrectRate.text = dataShow
                }

                // The inflated view becomes the dialog's content before show(), so the dialog
                // opens already filled.
                promptDialog.setContentView(view)
                promptDialog.show()
            }
        }
    }
}
