/*
 * Click handler for the about screen that hands the activity's websiteUrl to other apps: kind 0
 * opens it with ACTION_VIEW, and any other kind shares it as plain text.
 */
package listener

import android.content.Intent
import android.net.Uri
import android.view.View
import online.minevo.subject1.aboutApp.AboutSoftwareActivity

// kind 0 打开网站，1 分享网站链接
class ActivityClickListener(private val activity: AboutSoftwareActivity, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity.websiteUrl)))
            else -> {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TEXT, activity.websiteUrl)
                // The chooser is shown every time, even if the user has set a default share
                // target.
                activity.startActivity(Intent.createChooser(intent, "分享链接"))
            }
        }
    }
}
