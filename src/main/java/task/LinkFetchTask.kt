/*
 * Turns the downloaded file's first line that starts with website_url= into the activity's
 * websiteUrl, trimmed and cut after the first equals sign; with no such line, or on any exception,
 * the value stays as it was.
 */
package task

import android.util.Log
import online.minevo.subject1.aboutApp.AboutSoftwareActivity

// 下载信息文件，取出其中的网站链接（website_url=）交给关于页面
class LinkFetchTask(private val activity: AboutSoftwareActivity, private val url: String) : Runnable {
    override fun run() {
        try {
            val link = AboutSoftwareActivity.downloadFile(activity, url).readLines()
                .firstOrNull { it.startsWith("website_url=") }?.substringAfter("=")?.trim()
            if (link != null) {
                activity.runOnUiThread { activity.websiteUrl = link }
            }
        } catch (e: Exception) {
            Log.e("LinkFetchTask", "获取网站链接失败: ${e.message}")
        }
    }
}
