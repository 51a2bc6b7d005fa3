/*
 * Handles the fill-in-the-blank quiz buttons, with action picking the behaviour: 0 moves back, 1
 * moves forward, 2 submits, and any other value shows the hint dialog for the current question.
 * Moving in either direction first runs checkAnswers so the current answers are recorded. At
 * either end of the list it stops the timer and opens a dialog whose TianKongDialogListener codes
 * resume the timer or submit. Submitting totals answerStatsList into the activity's counters. It
 * then saves at once if every question was answered, or asks for confirmation first.
 */
package online.minevo.subject1.tianKongActivity

import android.app.AlertDialog
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import online.minevo.subject1.R
import online.minevo.subject1.mainActivity.MainClickListener
import dialog.PromptDialog

class TianKongButtonListener(val activity: tianKongMainActivity, val action:Int): View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                //检查答案并更新数据
                activity.checkAnswers()
                // 移动到上一题
                if (activity.currentIndex > 0) {
                    // The index only decreases while above 0. Index 0 shows the first-question
                    // dialog instead, whose listener code 0 resumes the timer.
                    activity.currentIndex--
                    activity.updateQuestionView()
                } else {
                    activity.timer?.stop()
                    AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("已经到达第一题")
                        .setPositiveButton("确定", TianKongDialogListener(activity, 0))
                        .show()
                }
                // Progress is shown 1-based: index 2 is displayed as 第3/N题, with N taken from
                // blankCount.
                activity.textViewJinDu.text = "第${activity.currentIndex + 1}/${activity.blankCount}题"
            }

            1 -> {
                activity.checkAnswers()
                // The last valid index is size - 1. Reaching it records endTime and offers
                // submission (code 1) or resuming (code 2).
                if (activity.currentIndex < activity.questionList.size - 1) {
                    activity.currentIndex++
                    activity.updateQuestionView()
                } else {
                    activity.endTime = System.currentTimeMillis()
                    activity.timer?.stop()
                    AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("已经到达最后一题，是否交卷？")
                        .setPositiveButton("确定", TianKongDialogListener(activity, 1))
                        .setNegativeButton("取消", TianKongDialogListener(activity, 2))
                        .show()
                }
                activity.textViewJinDu.text = "第${activity.currentIndex + 1}/${activity.blankCount}题"
            }

            2 -> {
                // 停止计时器
                activity.timer?.stop()
                activity.checkAnswers()
                // The totals are zeroed before summing, so clicking submit again recomputes them
                // instead of adding to the old values.
                activity.correctCount = 0
                activity.answeredCount = 0
                activity.correctBlanks = 0
                activity.filledBlanks = 0
                activity.points = 0
                val types = mutableSetOf<String>()

                activity.answerStatsList.forEach {
                    activity.correctCount += it.daDuiCiShuBenTiBenLun
                    activity.answeredCount += it.huiDaCiShuBenTiBenLun
                    activity.correctBlanks += it.daDuiKongShuBenTiBenLun
                    activity.filledBlanks += it.huiDaKongShuBenTiBenLun
                    activity.points += it.huiDaJiFenBenTiBenLun
                    it.huiDaTiMuLeiXingBenTiBenLun?.let { type -> types.add(type) }
                }
                val typeStr = types.joinToString("、")
                // Example: with 10 questions and answeredCount 7, the confirmation dialog appears,
                // using code 3 to submit and code 4 to resume.
                if (activity.answeredCount >= activity.questionList.size) {
                    activity.endTime = System.currentTimeMillis()
                    activity.answerStatsList.forEach {
                        // Per-question stats are written first, then history, then user info, and
                        // finally the result dialog.
                        activity.updateQuestionStats(it.questionId, it)
                    }
                    activity.saveHistory()
                    activity.updateUserInfo()
                    activity.showResultDialog()
                } else {
                    Log.d("btnSubmitPapers", "${activity.answeredCount} ${activity.questionList.size}")
                    activity.endTime = System.currentTimeMillis()
                    AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("您还有题目没有完成，确认提交吗？")
                        .setPositiveButton("确认", TianKongDialogListener(activity, 3))
                        .setNegativeButton("取消", TianKongDialogListener(activity, 4))
                        .show()
                }
            }

            else -> {
                val question = activity.questionList[activity.currentIndex]
                // prompts is preferred over questionContent. If both are null, no dialog opens.
                val contentHtml = question.prompts ?: question.questionContent
                if (contentHtml != null)    //判空处理
                {
                    val dialog = PromptDialog(activity)
                    val contentView =
                        activity.layoutInflater.inflate(R.layout.dialog_prompts_tian_kong, null)
                    val contentTextView = contentView.findViewById<TextView>(R.id.ttv_promptsContentInTianKong)
                    contentTextView.text = Html.fromHtml(//加载HTML
                        contentHtml,
                        Html.FROM_HTML_MODE_LEGACY
                    )
                    val btnReadAloud = contentView.findViewById<ImageButton>(R.id.btn_readAloudInTianKong)
                    btnReadAloud.setOnClickListener(MainClickListener(contentTextView, activity, 1))
                    // Shows daDuiCiShu/huiDaCiShu, for example 3/4. A count of 0 or null shows
                    // 暂无数据 rather than a ratio.
                    val correctRateTextView =
                        contentView.findViewById<TextView>(R.id.ttv_correctRateContentInTianKong)
                    // 设置文本
                    val correctRate = if (question.huiDaCiShu == 0 || question.huiDaCiShu == null)
                        "暂无数据"
                    else
                        "${question.daDuiCiShu}/${question.huiDaCiShu}"
                    correctRateTextView.text = correctRate
                    dialog.setContentView(contentView)
                    dialog.show()
                }
            }
        }
    }
}
