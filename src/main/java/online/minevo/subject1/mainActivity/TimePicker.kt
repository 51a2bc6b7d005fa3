/*
 * Turns the selections of the hour, minute and second spinners into one total in seconds and
 * passes it to the TimeCallback. All three spinners are lateinit and must be assigned before
 * notifyTotalSeconds runs.
 */
package online.minevo.subject1.mainActivity

import android.content.Context
import android.widget.Spinner
import callback.TimeCallback

/**
 * 时钟选择器的类
 */
class TimePicker(
    context: Context,
    private val callback: TimeCallback
) {
    // 小时、分钟和秒的Spinner
    lateinit var hoursSpinner: Spinner
    lateinit var minutesSpinner: Spinner
    lateinit var secondsSpinner: Spinner

    // 通知更新总秒数
    fun notifyTotalSeconds() {
        // 获取小时、分钟和秒数
        val hoursStr = hoursSpinner.selectedItem.toString()
        val minutesStr = minutesSpinner.selectedItem.toString()
        val secondsStr = secondsSpinner.selectedItem.toString()
        // 将小时、分钟和秒数转换为数字
        val hours = if (hoursStr == "小时") 0 else hoursStr.toIntOrNull() ?: 0
        val minutes = if (minutesStr == "分钟") 0 else minutesStr.toIntOrNull() ?: 0
        val seconds = if (secondsStr == "秒") 0 else secondsStr.toIntOrNull() ?: 0
        // 计算总秒数
        val totalSeconds = hours * 3600 + minutes * 60 + seconds
        // 通知更新总秒数

        callback.invoke(totalSeconds)
    }
}
