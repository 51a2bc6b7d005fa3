/*
 * Provides a check box that paints a letter A–F over its button icon, choosing the letter from its
 * own view id. onAttachedToWindow turns the id into an index. onDraw lets the base class draw
 * first and then centres the letter on the icon horizontally and vertically.
 */
package online.minevo.subject1.publicFunctions

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatCheckBox

import online.minevo.subject1.R

class LetteredCheckBox @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.checkboxStyle
) : AppCompatCheckBox(context, attrs, defStyleAttr) {

    private val letters = listOf("A", "B", "C", "D", "E", "F")
    private var selectedIndex : Int = 0

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 动态计算当前CheckBox的选项索引
        val availableIds = R.id.cb_selectChoiceA..R.id.cb_selectChoiceF
        // The index is the id's offset from cb_selectChoiceA, so cb_selectChoiceA gives 0 and "A".
        // Only the six choice ids give an index 0..5 that letters can serve.
        selectedIndex = id - availableIds.first // 假设ID是连续的
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val text = letters[selectedIndex]
        val paint = Paint().apply {
            isAntiAlias = true
            textSize = 40f // 或者适当的大小
            color = currentTextColor // 使用与复选框相同的文本颜色
            textAlign = Paint.Align.CENTER // 设置文本居中对齐
        }

        // 计算文本绘制位置的x坐标
        val xPos = paddingLeft + (buttonDrawable?.intrinsicWidth ?: 0) / 2 // 复选框图标的中心x坐标
        val yPos = (height / 2).toFloat()

        // 计算文本的基线，使其在Y轴居中
        val textHeight = -(paint.fontMetrics.ascent + paint.fontMetrics.descent) / 2

        // 绘制文本，使用计算出的xPos和yPos
        canvas.drawText(text, xPos.toFloat(), yPos + textHeight, paint)
    }
}
