/*
 * Reacts to the buttons of the quiz dialogs, with the code fixed at construction. Codes 0, 2 and 4
 * resume the timer in daTiMode. Codes 1 and 5 re-total answerStatsList and complete the
 * submission. Code 3 completes a submission whose totals were already computed. Any other code
 * closes the activity.
 */
package online.minevo.subject1.tianKongActivity

import android.content.DialogInterface

class TianKongDialogListener(val activity: tianKongMainActivity,val action:Int) : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface, which: Int) {
        when(action){
            0->{
                // 重新启动计时器
                activity.timer?.resume(activity.daTiMode)
            }
            1,5->{
                // Only code 5 re-checks answers. Code 1 comes from the forward button, which has
                // already called checkAnswers.
                if (action == 5) activity.checkAnswers()
                // Same zero-then-sum totalling as the submit button, so repeated submissions do
                // not double-count.
                activity.correctCount = 0
                activity.answeredCount = 0
                activity.correctBlanks=0
                activity.filledBlanks=0
                val types = mutableSetOf<String>()
                activity.points = 0

                activity.answerStatsList.forEach {
                    activity.correctCount += it.daDuiCiShuBenTiBenLun
                    activity.answeredCount += it.huiDaCiShuBenTiBenLun
                    activity.correctBlanks += it.daDuiKongShuBenTiBenLun
                    activity.filledBlanks += it.huiDaKongShuBenTiBenLun
                    activity.points += it.huiDaJiFenBenTiBenLun
                    it.huiDaTiMuLeiXingBenTiBenLun?.let { type -> types.add(type) }
                }
                val typeStr = types.joinToString("、")
                activity.answerStatsList.forEach {
                    activity.updateQuestionStats(it.questionId, it)
                }
                activity.saveHistory()
 // 更新用户信息
                activity.updateUserInfo()
                activity.showResultDialog()
            }
            2->{
                // 点击取消，重新启动计时器
                activity.timer?.resume(activity.daTiMode)
            }
            3->{
                // Reached after the submit button has already summed the totals. Only endTime is
                // refreshed before the stats, history, user info and result are saved in that
                // order.
                activity.endTime = System.currentTimeMillis()
                activity.answerStatsList.forEach {
                    activity.updateQuestionStats(it.questionId, it)
                }
                activity.saveHistory()
// 更新用户信息
                activity.updateUserInfo()
                activity.showResultDialog()
            }
            4->{
                // Dismisses explicitly before resuming, so the quiz continues with the dialog
                // closed.
                dialog.dismiss()
                // 取消后重新启动计时器
                activity.timer?.resume(activity.daTiMode)
            }
            else->{
                activity.finish()
            }
        }
    }
}
