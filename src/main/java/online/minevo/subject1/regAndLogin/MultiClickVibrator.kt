/*
 * Keeps press times across calls in one shared list and vibrates for 100 ms once enough recent
 * presses build up, then starts counting again.
 */
package online.minevo.subject1.regAndLogin

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator

// 连击检测：count 次按下都落在 INTERVAL 毫秒内时振动一下
object MultiClickVibrator {
    private const val INTERVAL = 500L
    private val pressTimes = ArrayList<Long>()

    fun detectMultiTypeClicks(count: Int, activity: Activity) {
        val now = SystemClock.uptimeMillis()
        // With count 3, presses at 0, 200 and 400 ms vibrate at 400; a press at 600 after one at 0
        // first drops the old one, while a press exactly 500 ms old is kept.
        pressTimes.removeAll { now - it > INTERVAL }
        pressTimes.add(now)
        if (pressTimes.size >= count) {
            pressTimes.clear()
            val vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }
}
