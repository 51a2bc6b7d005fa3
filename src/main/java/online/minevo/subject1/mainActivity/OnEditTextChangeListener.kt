/*
 * Declares one callback taking the source fragment and its text.
 */
package online.minevo.subject1.mainActivity

import androidx.fragment.app.Fragment

// 页面上的题目数量改变时通知 Activity
interface OnEditTextChangeListener {
    fun onEditTextChanged(fragment: Fragment, text: String)
}
