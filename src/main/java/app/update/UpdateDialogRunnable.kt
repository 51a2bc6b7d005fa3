/*
 * Shows an update-available dialog on the UI thread, for the app when kind is 0 and for the
 * question-bank database otherwise, filling the message string with the latest version first and
 * the local version second.
 */
package app.update

import androidx.appcompat.app.AlertDialog
import online.minevo.subject1.R

class UpdateDialogRunnable(
    private val owner: AppUpdater,
    private val localVersion: String,
    private val latestVersion: String,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
        val builder = AlertDialog.Builder(owner.context)
        builder.setTitle(builder.context.getString(R.string.app_has_new_version_tittle))
        builder.setMessage(
                builder.context.getString(
                    R.string.app_has_new_version_text,
                    latestVersion,
                    localVersion
                ))
        // Listener kind 0 starts the APK download and kind 1 skips to the database check; the
        // database dialog below uses kind 3 to download and kind 4 to open the main activity.
        builder.setPositiveButton(
                "下载", UpdateDialogClickListener(owner,0)
            )
        val negativeListener = UpdateDialogClickListener(owner,1)
        builder.setNegativeButton("以后再说", negativeListener)
        builder.create().show()
            }
            else -> {
        val builder = AlertDialog.Builder(owner.context)
        builder.setTitle(builder.context.getString(R.string.questionDB_has_new_version_tittle))
        builder.setMessage(
                builder.context.getString(
                    R.string.questionDB_has_new,
                    latestVersion,
                    localVersion
                ))
        builder.setPositiveButton("下载", UpdateDialogClickListener(owner,3))
        val negativeListener = UpdateDialogClickListener(owner,4)
        builder.setNegativeButton("以后再说", negativeListener)
        builder.create().show()
            }
        }
    }
}
