/*
 * Runs one step of the update flow chosen by kind. Kinds 0, 2, 3 and 6 open the main activity,
 * while 1 and 4 report a failed app or database check and schedule the main activity 3000 ms
 * later. Kind 5 downloads the APK into owner.externalDir, and any other kind downloads the
 * question-bank database. Both downloads use a blocking OkHttp call, so they run on worker
 * threads. They publish percent progress through owner.progress plus a handler message, stop early
 * when owner.cancelled is set, and hand errors to UpdateErrorRunnable on the UI thread.
 */
package app.update

import android.app.Activity
import android.os.Environment
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import online.minevo.subject1.R
import online.minevo.subject1.publicFunctions.showToast

class UpdateRunnable(private val owner: AppUpdater, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> owner.launchMainActivity()
            1 -> {
                val context = owner.context
                showToast(context, context.getString(R.string.app_checkNew_error))
                // Gives the toast 3000 ms before kind 2 opens the main activity.
                Handler(Looper.getMainLooper()).postDelayed(UpdateRunnable(owner,2), 3000)
            }
            2 -> owner.launchMainActivity()
            3 -> owner.launchMainActivity()
            4 -> {
                val context = owner.context
                owner.showMessageDialog(context.getString(R.string.questionDB_checkNew_error))
                Handler(Looper.getMainLooper()).postDelayed(UpdateRunnable(owner,6), 3000)
            }
            5 -> {
                val context = owner.context
                try {
                    // Returns with no done or error message when external storage is not mounted,
                    // so no later step is triggered from here.
                    if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                        return
                    }

                    val client = OkHttpClient()
                    val requestBuilder = Request.Builder()
                    requestBuilder.url(owner.apkUrl)
                    val request = requestBuilder.build()
                    val response = client.newCall(request).execute()

                    // A non-2xx status closes the response and throws; the catch below turns it
                    // into an error dialog.
                    if (!response.isSuccessful) { response.close(); throw IOException("Unexpected code $response") }

                    // Same last-path-segment name that UpdateMessageHandler uses to find the file
                    // for installation.
                    val fileName = owner.apkUrl.substring(owner.apkUrl.lastIndexOf("/") + 1)
                    val file = File(owner.externalDir, fileName)
                    val responseBody = response.body
                    // contentLength is -1 when the length is unknown; progress is then never
                    // reported, only the final done message.
                    val total = responseBody?.contentLength() ?: -1L
                    var sum = 0L
                    val handler = owner.apkHandler

                    responseBody?.let { it.byteStream() }?.use { inputStream ->
                        file.outputStream().use { fileOutputStream ->
                            val buffer = ByteArray(2 * 1024)
                            var read: Int

                            // owner.cancelled is checked after each read of up to 2048 bytes, so a
                            // cancel ends the loop within one chunk.
                            while (inputStream.read(buffer).also { read = it } != -1 && !owner.cancelled) {
                                fileOutputStream.write(buffer, 0, read)
                                sum += read
                                if (total != -1L) {
                                    // Computed in Long before narrowing, so large files do not
                                    // overflow; e.g. 1024 of 4096 bytes gives 100*1024/4096 = 25.
                                    val progress = (100 * sum / total).toInt()
                                    owner.progress = progress
                                    handler.sendEmptyMessage(owner.MSG_PROGRESS)
                                }
                            }
                        }
                    }
                    handler.sendEmptyMessage(owner.MSG_DONE)
                } catch (e: Exception) {
                    e.printStackTrace()
                    (context as Activity).runOnUiThread(UpdateErrorRunnable(owner,e,0))
                }
            }
            6 -> owner.launchMainActivity()
            else -> {
                val context = owner.context
                try {
                    if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                        return
                    }
                    val client = OkHttpClient()
                    val requestBuilder = Request.Builder()
                    requestBuilder.url(owner.dbUrl)
                    val request = requestBuilder.build()
                    val response = client.newCall(request).execute()

                    if (!response.isSuccessful) { response.close(); throw IOException("Unexpected code $response") }

                    val fileName = owner.dbUrl.substring((owner.dbUrl.lastIndexOf("/") + 1))
                    val file =
                        File(context.getDatabasePath("subject1Questions.db").absolutePath)
                    // 先写入临时文件，完整下载后才替换题库；中途出错或取消时旧题库不变
                    val partFile = File(file.path + ".part")
                    val responseBody = response.body
                    val total = responseBody?.contentLength() ?: -1L
                    var sum: Long = 0
                    val handler = owner.dbHandler
                    responseBody?.let { it.byteStream() }?.use { inputStream ->
                        partFile.outputStream().use { fileOutputStream ->
                            val buffer = ByteArray(2 * 1024)
                            var read: Int

                            while (inputStream.read(buffer).also { read = it } != -1 && !owner.cancelled) {
                                fileOutputStream.write(buffer, 0, read)
                                sum += read
                                if (total != -1L) {
                                    val progress = (100 * sum / total).toInt()
                                    owner.progress = progress
                                    handler.sendEmptyMessage(owner.MSG_PROGRESS)
                                }
                            }
                        }
                    }
                    // A cancelled download leaves the current database untouched; the .part file
                    // is truncated and rewritten by the next attempt.
                    if (!owner.cancelled) partFile.renameTo(file)
                    // Sent after the loop in both the finished and the cancelled case.
                    handler.sendEmptyMessage(owner.MSG_DONE)
                } catch (e: Exception) {
                    e.printStackTrace()
                    (context as Activity).runOnUiThread(UpdateErrorRunnable(owner,e,1))
                }
            }
        }
    }
}
