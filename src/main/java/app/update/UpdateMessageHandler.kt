/*
 * Handler callback whose owner type depends on kind: 0 and 1 treat the owner as an AppUpdater and
 * react to progress and completion messages for the APK and the database downloads respectively,
 * while any other kind treats it as a FillTextView and blinks its cursor. Progress is read from
 * owner.progress rather than from the message.
 */
package app.update

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import online.minevo.subject1.tianKongActivity.FillTextView

class UpdateMessageHandler(private val owner: Any, private val kind: Int) : Handler.Callback {

    override fun handleMessage(msg: Message): Boolean {

        when (kind) {
            0 -> {
                owner as AppUpdater
                when (msg.what) {
                    owner.MSG_PROGRESS -> {
                        var progressBar = owner.progressBar
                        progressBar?.progress = owner.progress
                    }
                    owner.MSG_DONE -> {
                        Log.d("跟踪安装", "开始安装 APK")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                        // Takes the URL's last path segment, e.g. a/b/app.apk gives app.apk,
                        // matching the name UpdateRunnable saved the APK under.
                        val fileName =
                            owner.apkUrl.substring(owner.apkUrl.lastIndexOf("/") + 1)
                        val file = File(owner.externalDir, fileName)

                        // Lets the package installer read the content URI returned by
                        // FileProvider.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        val context = owner.context
                        val apkUri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)

                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")

                        context.startActivity(intent)
                    }
                }
                return true
            }
            1 -> {
                owner as AppUpdater
                when (msg.what) {
                    owner.MSG_PROGRESS -> {
                        var progressBar = owner.progressBar
                        progressBar?.progress = owner.progress
                    }
                    owner.MSG_DONE -> {
                        owner.launchMainActivity()
                    }
                }
                return true
            }
            else -> {
                owner as FillTextView
                owner.cursorVisible = !owner.cursorVisible
                // Re-sends message 1 after 500 ms so this callback runs again, toggling the cursor
                // every half second.
                owner.cursorHandler!!.sendEmptyMessageDelayed(1, 500L)
                owner.invalidate()
                return true
            }
        }
    }
}
