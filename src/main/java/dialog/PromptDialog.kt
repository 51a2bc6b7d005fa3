package dialog

import android.content.Context
import androidx.appcompat.app.AppCompatDialog

// 题目提示对话框，内容由调用者设置
class PromptDialog(context: Context) : AppCompatDialog(context)
