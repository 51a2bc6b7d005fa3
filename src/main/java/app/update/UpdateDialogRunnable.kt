package app.update

import d.c_2
import d.g_2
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
        val builder = g_2(owner.context)
        builder.g(builder.c().getString(R.string.app_has_new_version_tittle))
        (builder.d_3 as c_2).g =
                builder.c().getString(
                    R.string.app_has_new_version_text,
                    latestVersion,
                    localVersion
                )
        builder.f(
                "下载", UpdateDialogClickListener(owner,0)
            )
        val negativeListener = UpdateDialogClickListener(owner,1)
        val params = builder.d_3 as c_2
        params.j = "以后再说"
        params.k = negativeListener
        builder.a().show()
            }
            else -> {
        val builder = g_2(owner.context)
        builder.g(builder.c().getString(R.string.questionDB_has_new_version_tittle))
        (builder.d_3 as c_2).g =
                builder.c().getString(
                    R.string.questionDB_has_new,
                    latestVersion,
                    localVersion
                )
        builder.f("下载", UpdateDialogClickListener(owner,3))
        val negativeListener = UpdateDialogClickListener(owner,4)
        val params = builder.d_3 as c_2
        params.j = "以后再说"
        params.k = negativeListener
        builder.a().show()
            }
        }
    }
}
