/*
 * Keeps the exam/practice mode in step with a toggle: each change writes the mode label to
 * activity.practiceLabel and modeText, swaps the hint string, and enables the three time spinners
 * only when checked.
 */
package online.minevo.subject1.mainActivity

import android.widget.CompoundButton
import android.widget.TextView
import online.minevo.subject1.R

// 切换模式监听器
class ModeToggleListener(private val activity: MainActivity, private val modeText: TextView, private val hintText: TextView) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        activity.practiceLabel = if (isChecked) "考试" else "练习"
        //修改文本框文本辅助提示用户
        //修改mode为yes时显示的模式字符串
        modeText.text = if (!isChecked) "练习" else "考试"
        val hintString = activity.getString(if (isChecked) R.string.select_time else R.string.select_time_not_need)
        hintText.text = hintString
        // A time limit can only be chosen in the checked mode.
        activity.hoursSpinner.isEnabled = isChecked
        activity.minutesSpinner.isEnabled = isChecked
        activity.secondsSpinner.isEnabled = isChecked
    }
}
