package app.update

import android.content.DialogInterface
import android.util.Log
import android.view.LayoutInflater
import d.c_2
import d.g_2
import online.minevo.subject1.R

class UpdateDialogClickListener(private val owner: AppUpdater, private val kind: Int)
    : DialogInterface.OnClickListener {

       override fun onClick(di: DialogInterface, i: Int) {
           when(kind) {
               0 -> {
                   val builder = g_2(owner.context)
                   builder.g(builder.c().getString(R.string.app_downloading))
                   val view = LayoutInflater.from(builder.c())
                       .inflate(R.layout.progressbar_upgrade, null)
                   owner.mProgress = view.findViewById(R.id.pgb_appupdate)
                   builder.h(view)
                   val cancelListener = UpdateDialogClickListener(owner,2)
                   val params = builder.d_3 as c_2
                   params.j = "取消"
                   params.k = cancelListener
                   builder.a().show()
                   Thread(UpdateRunnable(owner,5)).start()
               }
               1 -> {
                   di.dismiss()
                   Log.d("跟踪崩溃", "checkQuestionBankUpdate: 进入")
                   Thread(UpdateCheckRunnable(owner,1)).start()
               }
               2 -> {
                   owner.downloading = true
               }
               3 -> {
                   val builder = g_2(owner.context)
                   builder.g(builder.c().getString(R.string.questhionDB_downloading))
                   val view = LayoutInflater.from(builder.c())
                       .inflate(R.layout.progressbar_upgrade, null)
                   owner.mProgress = view.findViewById(R.id.pgb_appupdate)
                   builder.h(view)
                   val cancelListener = UpdateDialogClickListener(owner,5)
                   val params = builder.d_3 as c_2
                   params.j = "取消"
                   params.k = cancelListener
                   builder.a().show()
                   Thread(UpdateRunnable(owner,7)).start()
               }
               4 -> {
                   di.dismiss()
                   owner.launchMainActivity()
               }
               else -> {
                   owner.downloading = true
               }
           }

        }
    }
