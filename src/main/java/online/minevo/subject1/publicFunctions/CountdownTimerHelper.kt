/*
 * Runs an on-screen countdown in one of two modes picked by string. "考试" starts a
 * CountdownTickTimer from a length in milliseconds, while "练习" starts one that is given only this
 * helper. Callers begin with startWithDuration, pause with stop and continue with resume. The
 * running flag turns every start into a no-op while a timer is active, and remainingMillis is the
 * value the "考试" path restarts from.
 */
package online.minevo.subject1.publicFunctions

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.util.Log
import android.widget.TextView

class CountdownTimerHelper(
        val textView: TextView?,
        val listener: TimerCallback) {
    /**
     * Keeps the last started timer so stop can cancel it; it stays null until the first start.
     */
    private var timer: CountDownTimer? = null
    var remainingMillis: Long = 0
    private var totalMillis: Long = 0
    private var running = false
    fun stop() {
        // remainingMillis is kept, so a later resume("考试") starts from whatever value it still
        // holds.
        if (running) {
            timer?.cancel()
            running = false
        }
    }



    fun resume(mode: String) {
        when (mode) {

            "考试" -> {

                if (!running ) {
                    // Restarts from remainingMillis as it currently stands, which is 0 if
                    // startWithDuration never ran in this mode.
                    timer = CountdownTickTimer(remainingMillis,this).start()
                    running = true
                }
            }

            "练习" -> {
                if (!running) {
                    timer = CountdownTickTimer(this).start()
                    running = true
                }
            }

            else -> throw IllegalArgumentException("未定义的计时模式: $mode")
        }
    }
    fun startWithDuration(totalSeconds:Int,mode: String) {
        when (mode) {

            "考试" -> {
                Log.d("跟踪TimerFunctions",totalSeconds.toString())
                // For example, 90 seconds becomes 90000 ms.
                val totalMillis:Long = (totalSeconds * 1000).toLong()
                // While a timer is running the call is ignored, so remainingMillis keeps its old
                // value rather than being reset.
                if (!running) {
                    remainingMillis  = totalMillis  // 转换为毫秒
                    timer = CountdownTickTimer(remainingMillis,this).start()
                    running = true
                }
            }

            "练习" -> {
                if (!running) {
                    timer = CountdownTickTimer(this).start()
                    running = true
                }
            }

            else -> throw IllegalArgumentException("未定义的计时模式: $mode")
        }
    }

    companion object {
        /***
         * 格式化：将毫秒转换为 01:29 的输出
         */
        @SuppressLint("DefaultLocale")
        fun formatTime(millis: Long): String {
            // For example, 89500 ms gives 89 s, which is 1 minute 29 seconds, "01:29". Minutes are
            // not capped, so 3600000 ms gives "60:00".
            val totalSeconds = millis / 1000
            val minutes = (totalSeconds / 60).toInt()
            val seconds = (totalSeconds % 60).toInt()
            return String.format("%02d:%02d", minutes, seconds)
        }
    }
}
