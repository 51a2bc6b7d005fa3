package quiz

import android.content.DialogInterface
import online.minevo.subject1.xuanZeActivity.xuanZeMainActivity

/**
 * 选择题对话框按钮。action 1 confirms an unfinished paper (totals already summed by the submit
 * button); 2, 3 and 5 restart the timer; 4 (last question) and 6 (time up) sum the totals and
 * submit; any other value closes the activity.
 */
class DialogButtonListener(val activity: xuanZeMainActivity, val action: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            1 -> {
                activity.endTime = System.currentTimeMillis()
                activity.answerRecords.forEach {
                    activity.updateQuestionStats(it.questionId, it)
                }
                activity.saveAnswerHistory()
                // 更新用户信息
                activity.updateUserInfo()
                activity.showResultDialog()
            }
            2, 3, 5 -> {
                // 重新启动计时器
                activity.timer?.resume(activity.daTiMode)
            }
            4, 6 -> {
                // Only time-up saves the answer here; the next button already saved it.
                if (action == 6) activity.saveCurrentAnswer()
                activity.correctCount = 0
                activity.answeredCount = 0
                activity.score = 0
                val typeSet = mutableSetOf<String>()
                for (answerRecord in activity.answerRecords) {
                    activity.correctCount += answerRecord.daDuiCiShuBenTiBenLun
                    activity.answeredCount += answerRecord.huiDaCiShuBenTiBenLun
                    activity.score += answerRecord.huiDaJiFenBenTiBenLun
                    answerRecord.huiDaTiMuLeiXingBenTiBenLun?.let { typeSet.add(it) }
                }
                activity.questionType = typeSet.joinToString("、")
                activity.answerRecords.forEach {
                    activity.updateQuestionStats(it.questionId, it)
                }
                activity.saveAnswerHistory()
                // 更新用户信息
                activity.updateUserInfo()
                activity.showResultDialog()
            }
            else -> {
                activity.finish()
            }
        }
    }
}
