/*
 * Reports a failed download on the UI thread. Kind 0 shows the app download error; any other kind
 * shows the database download error and then, 3000 ms later, runs UpdateRunnable kind 0 to open
 * the main activity.
 */
package app.update

import android.os.Handler
import android.os.Looper
import online.minevo.subject1.R

class UpdateErrorRunnable(private val owner: AppUpdater, private val exception: Exception, private val kind: Int)
    : Runnable {


    override fun run() {
        when (kind) {
            0 -> {
                owner.showMessageDialog("下载过程中发生错误: ${exception.message}")
            }
            else -> {
                owner.showMessageDialog(
                    owner.context
                        .getString(R.string.questionDB_download_error, exception.message))
                Handler(Looper.getMainLooper()).postDelayed(UpdateRunnable(owner,0), 3000)
            }
        }
    }
}
