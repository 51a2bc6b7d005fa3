/*
 * Drives a CountdownTimerHelper once a second, writing the time into helper.remainingMillis and,
 * if present, its textView via formatTime. The private constructor holds the mode, and the two
 * public ones fix it. In count-down mode finishing shows zero and calls the helper's
 * listener.onTimeUp; count-up runs toward a far-off limit and ignores onFinish.
 */
package online.minevo.subject1.publicFunctions

import android.os.CountDownTimer

/**
 * 考试：从 helper 的剩余时间倒数，到 0 时调用 onTimeUp；练习：从已用时间正数。
 * Either way helper.remainingMillis keeps the time shown, so a restart goes on from it.
 */
class CountdownTickTimer private constructor(
    millisInFuture: Long,
    private val helper: CountdownTimerHelper,
    private val countDown: Boolean
) : CountDownTimer(millisInFuture, 1000) {

    /**
     * Read at construction, so it is the time already used before this run; only count-up uses it.
     */
    private val usedBefore = helper.remainingMillis

    constructor(remainingMillis: Long, helper: CountdownTimerHelper) : this(remainingMillis, helper, true)

    constructor(helper: CountdownTimerHelper) : this(COUNT_UP_LIMIT, helper, false)

    override fun onTick(millisUntilFinished: Long) {
        // Count-up example: usedBefore 5000, three seconds in millisUntilFinished is LIMIT minus
        // 3000, so remainingMillis becomes 8000.
        helper.remainingMillis =
            if (countDown) millisUntilFinished else usedBefore + COUNT_UP_LIMIT - millisUntilFinished
        helper.textView?.text = CountdownTimerHelper.formatTime(helper.remainingMillis)
    }

    override fun onFinish() {
        if (!countDown) return
        helper.remainingMillis = 0
        helper.textView?.text = CountdownTimerHelper.formatTime(0)
        helper.listener.onTimeUp()
    }

    companion object {
        /**
         * Half of Long.MAX_VALUE leaves room for CountDownTimer to add the clock time without
         * overflowing.
         */
        private const val COUNT_UP_LIMIT = Long.MAX_VALUE / 2
    }
}
