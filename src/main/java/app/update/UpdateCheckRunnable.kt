/*
 * Compares a local version with one parsed from the downloaded update info, on a worker thread:
 * kind 0 checks the installed app's version name, and any other kind checks the local
 * question-bank database. A newer remote version posts an UpdateDialogRunnable to the UI thread
 * through the owner's context, which must be an Activity. Otherwise the app check starts the
 * database check on a new thread, and the database check leads on to the main activity. An
 * exception in either check posts an UpdateRunnable error step instead.
 */
package app.update

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log

class UpdateCheckRunnable(private val owner: AppUpdater, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
        val context = owner.context
        try {
            val content = owner.downloadUpdateInfo()
            val (latestAppVersion, _) = owner.parseAppInfo(content.readText())
        val packageManager: PackageManager = context.packageManager
        val localAppVersion =
            packageManager.getPackageInfo(context.packageName, 0).versionName
        if (AppUpdater.isVersionNewer(localAppVersion, latestAppVersion)) {
            (context as Activity).runOnUiThread(UpdateDialogRunnable(owner,localAppVersion, latestAppVersion, 0))
        } else {
            // 主程序无需更新，检查题库
            Log.d("跟踪崩溃", "checkQuestionBankUpdate: 进入")
            Thread(UpdateCheckRunnable(owner,1)).start()
        }
        } catch (e: Exception) {
            (context as Activity).runOnUiThread(UpdateRunnable(owner,1))
        }
            }
            else -> {
                val context = owner.context
                try {
                    // 获取最新的题库版本
                    val (latestDbVersion, _) = owner.parseDbInfo(owner.downloadUpdateInfo().readText())
                    Log.d("跟踪崩溃", "   val localDbVersion = getLocalDatabaseVersion(前")
                    val localDbVersion = owner.getLocalDbVersion()
                    if (AppUpdater.isVersionNewer(localDbVersion, latestDbVersion)) {
                        (context as Activity).runOnUiThread(UpdateDialogRunnable(owner,localDbVersion, latestDbVersion, 1))
                    } else {
                        // Waits 3000 ms on the main looper before UpdateRunnable kind 3 opens the
                        // main activity.
                        Handler(Looper.getMainLooper()).postDelayed(UpdateRunnable(owner,3), 3000)
                    }
                } catch (e: Exception) {
                    (context as Activity).runOnUiThread(UpdateRunnable(owner,4))
                }
            }
        }
    }
}
