/*
 * Reacts to a spinner pick by storing the item's text as MainActivity.allSectionLabel and then
 * calling updateQuestionCounts; an empty selection changes nothing.
 */
package online.minevo.subject1.mainActivity

import android.view.View
import android.widget.AdapterView

// 当节选中时，记下所选的节并重新统计题目数量
class JieSelectedListener(private val activity: MainActivity) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        activity.allSectionLabel = parent.getItemAtPosition(position).toString()
        activity.updateQuestionCounts()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}
}
