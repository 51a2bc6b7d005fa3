/*
 * Highlights whichever RadioButton a RadioGroup reports as checked: every button in radioButtons
 * is reset to transparent, then the checked one gets highlightColor.
 */
package quiz

import android.graphics.Color
import android.widget.RadioButton
import android.widget.RadioGroup

// 添加单选按钮事件监听
class RadioButtonCheckListener(val radioButtons: List<RadioButton>, val highlightColor: Int) :
    RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // 重置所有radioButton的背景颜色
        for (radioButton in radioButtons) {
                radioButton.setBackgroundColor(Color.TRANSPARENT)
        }

        // 设置选中的radioButton的背景颜色
        val selectedRadioButton = group.findViewById<RadioButton>(checkedId)
        // When the group is cleared, checkedId matches no view, so no button stays highlighted.
        selectedRadioButton?.setBackgroundColor(highlightColor)
    }
}
