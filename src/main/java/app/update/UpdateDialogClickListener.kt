/*
 * Handles button presses on the update dialogs, with kind fixing what a press does. Kinds 0 and 3
 * open a progress dialog for the app or database download and start the matching UpdateRunnable on
 * a new thread. Kinds 1 and 4 handle declining an update, moving on to the database check or to
 * the main activity. Kind 2 and any other kind set owner.cancelled, which the download loops poll.
 */
package app.update

import android.content.DialogInterface
import android.util.Log
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import online.minevo.subject1.R

class UpdateDialogClickListener(private val owner: AppUpdater, private val kind: Int)
    : DialogInterface.OnClickListener {

       override fun onClick(di: DialogInterface, i: Int) {
           when(kind) {
               0 -> {
                   val builder = AlertDialog.Builder(owner.context)
                   builder.setTitle(builder.context.getString(R.string.app_downloading))
                   val view = LayoutInflater.from(builder.context)
                       .inflate(R.layout.progressbar_upgrade, null)
                   // Stored on the owner so the download's progress messages can update this bar
                   // from the main thread.
                   owner.progressBar = view.findViewById(R.id.pgb_appupdate)
                   builder.setView(view)
                   val cancelListener = UpdateDialogClickListener(owner,2)
                   builder.setNegativeButton("取消", cancelListener)
                   builder.create().show()
                   // The download has to run off the UI thread, since UpdateRunnable kind 5 makes
                   // a blocking network call.
                   Thread(UpdateRunnable(owner,5)).start()
               }
               1 -> {
                   di.dismiss()
                   Log.d("跟踪崩溃", "checkQuestionBankUpdate: 进入")
                   Thread(UpdateCheckRunnable(owner,1)).start()
               }
               2 -> {
                   owner.cancelled = true
               }
               3 -> {
                   val builder = AlertDialog.Builder(owner.context)
                   builder.setTitle(builder.context.getString(R.string.questhionDB_downloading))
                   val view = LayoutInflater.from(builder.context)
                       .inflate(R.layout.progressbar_upgrade, null)
                   owner.progressBar = view.findViewById(R.id.pgb_appupdate)
                   builder.setView(view)
                   val cancelListener = UpdateDialogClickListener(owner,5)
                   builder.setNegativeButton("取消", cancelListener)
                   builder.create().show()
                   // Kind 7 falls into UpdateRunnable's else branch, which downloads the database.
                   Thread(UpdateRunnable(owner,7)).start()
               }
               4 -> {
                   di.dismiss()
                   owner.launchMainActivity()
               }
               else -> {
                   owner.cancelled = true
               }
           }

        }
    }
