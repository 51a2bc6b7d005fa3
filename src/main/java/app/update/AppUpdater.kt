/*
 * Checks for app and question-database updates. downloadUpdateInfo saves a remote descriptor into
 * the cache directory. parseAppInfo and parseDbInfo read version and URL lines from its text,
 * storing the URLs in apkUrl and dbUrl. isVersionNewer compares those versions with installed
 * ones, such as the one getLocalDbVersion reads. Two main-looper handlers pass this instance to
 * UpdateMessageHandler with tags 0 and 1, and progress, cancelled and progressBar hold state
 * shared across calls.
 */
package app.update

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog


import java.io.File
import java.io.IOException
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException


import okhttp3.OkHttpClient
import okhttp3.Request

import online.minevo.subject1.mainActivity.MainActivity

class AppUpdater(val context: Context) {
    var progressBar: ProgressBar? = null
    var cancelled = false
    var apkUrl: String = ""
    var dbUrl: String = ""
    val MSG_PROGRESS = 1
    val MSG_DONE = 2
    val externalDir = "${context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)}/"
    // 主线程上的消息处理器
    val apkHandler = Handler(Looper.getMainLooper(), UpdateMessageHandler(this, 0))
    val dbHandler = Handler(Looper.getMainLooper(), UpdateMessageHandler(this, 1))
    var progress: Int = 0

    @Throws(
        IOException::class,
        KeyManagementException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class
    )
    fun downloadUpdateInfo(): File {
        // The system property, when set, replaces the default descriptor URL.
        val url = System.getProperty("subject1.update.url", "https://updates.example:2023/down/JDAFgdSVrLIw.txt")
        val client = OkHttpClient()
        val request = Request.Builder().url(url).build()
        // execute() is a blocking OkHttp call, so this method must run off the main thread.
        val response = client.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            throw IOException("Unexpected code $response")
        }
        // A URL ending in /down/x.txt gives x.txt; with no slash, lastIndexOf returns -1 and the
        // whole URL is used.
        val fileName = url.substring(url.lastIndexOf("/") + 1)
        val apkFile = File(context.cacheDir, fileName)

        // With a null body nothing is copied and the returned File may not exist; use closes the
        // source and with it the response.
        response.body?.source()?.use { input ->
            apkFile.outputStream().use { output ->
                input.inputStream().copyTo(output)
            }
        }

        return apkFile
    }

    fun getLocalDbVersion(): String {
        val dbPath = context.getDatabasePath("subject1Questions.db").absolutePath
        val db = net.sqlcipher.database.SQLiteDatabase.openDatabase(
            dbPath,
            "DB_PASSWORD",
            null,
            net.sqlcipher.database.SQLiteDatabase.OPEN_READONLY
        )

        val cursor = db.rawQuery("SELECT tiku_version FROM tiku_version_table LIMIT 1", null)
        // Returned when the table has no rows.
        var version = "0.0.0"

        if (cursor.moveToFirst()) {
            version = cursor.getString(0)
        }

        cursor.close()
        db.close()

        return version
    }


    fun launchMainActivity() {
        // 启动主 Activity
        val intent = android.content.Intent(context, MainActivity::class.java)
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        // 新版本号大于当前版本号时返回 true
        @JvmStatic
        fun isVersionNewer(current: String, new: String): Boolean {
            // Every dot-separated part must parse as an integer, otherwise toInt throws
            // NumberFormatException.
            val currentParts = current.split(".").map { it.toInt() }
            val newParts = new.split(".").map { it.toInt() }

            // Missing parts count as 0: for 1.2 against 1.2.1, 2 equals 2, then 1 beats 0, giving
            // true; equal versions fall through to false.
            for (i in 0 until maxOf(currentParts.size, newParts.size)) {
                val currentPart = currentParts.getOrElse(i) { 0 }
                val newPart = newParts.getOrElse(i) { 0 }

                if (newPart > currentPart) return true
                if (newPart < currentPart) return false
            }

            return false
        }
    }

    fun parseAppInfo(fileContent: String): Pair<String, String> {
        // Cleared first so a descriptor without an apk_url line leaves it empty instead of holding
        // an earlier value.
        apkUrl = ""
        var version = ""
        var url = ""

        // Splitting only on \n leaves any trailing \r from CRLF text inside the values.
        val lines = fileContent.split("\n")
        for (line in lines) {
            when {
                // app_version=2.1 yields 2.1; a later duplicate line overwrites an earlier one.
                line.startsWith("app_version=") -> version = line.substringAfter("=", line)
                line.startsWith("apk_url=") -> {
                    url = line.substringAfter("=", line)
                    apkUrl = url
                }
            }
        }

        // The URL reaches callers only through apkUrl; the second element is always empty.
        return Pair(version, "")
    }

    fun parseDbInfo(fileContent: String): Pair<String, String> {
        dbUrl = ""
        var version = ""
        var url = ""

        val lines = fileContent.split("\n")
        for (line in lines) {
            when {
                line.startsWith("db_version=") -> version = line.substringAfter("=", line)
                line.startsWith("db_url=") -> {
                    url = line.substringAfter("=", line)
                    dbUrl = url
                }
            }
        }

        // As in parseAppInfo, the URL is available only through dbUrl.
        return Pair(version, "")
    }

    fun showMessageDialog(message: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("提示")
        builder.setMessage(message)
        builder.setPositiveButton("确定", null)
        val dialog = builder.create()
        // Must run on the main thread; the OK button has no listener and simply closes the dialog.
        dialog.show()
    }
}
