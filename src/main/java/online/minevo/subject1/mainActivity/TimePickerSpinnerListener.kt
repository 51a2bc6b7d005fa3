/*
 * Forwards a selection on any time spinner to TimePicker.notifyTotalSeconds. The total is
 * therefore always recomputed from all three spinners, whichever one changed.
 */
package online.minevo.subject1.mainActivity

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener

/**
 * 时间选择器的监听器
 */
class TimePickerSpinnerListener(
    private val picker: TimePicker,
    private val kind: Int
) : OnItemSelectedListener {

    override fun onItemSelected(
        parent: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        // All three kind branches behave the same way. A null selected view is only logged and no
        // total is sent. Otherwise the picker recomputes the total and invokes its callback.
        when (kind) {
            0 -> {
                if (view != null) {
                    picker.notifyTotalSeconds()// 通知更新总秒数
                } else {
                    Log.e("SpinnerError", "Selected view is null")
                }
            }

            1 -> {
                if (view != null) {
                    picker.notifyTotalSeconds()// 通知更新总秒数
                } else {
                    Log.e("SpinnerError", "Selected view is null")
                }
            }

            else -> {
                if (view != null) {
                    picker.notifyTotalSeconds()// 通知更新总秒数
                } else {
                    Log.e("SpinnerError", "Selected view is null")
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // 什么也不做
    }
}
