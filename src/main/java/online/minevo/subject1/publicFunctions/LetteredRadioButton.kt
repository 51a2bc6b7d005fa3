/*
 * Provides a radio button that paints a letter A–F on its button icon, picking it from its view id
 * the same way as the lettered check box. The letter is placed with a fixed downward offset
 * instead of font metrics.
 */
package online.minevo.subject1.publicFunctions

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatRadioButton

import online.minevo.subject1.R

class LetteredRadioButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.radioButtonStyle
) : AppCompatRadioButton(context, attrs, defStyleAttr) {

    private val letters = listOf("A", "B", "C", "D", "E", "F")
    private var selectedIndex : Int = 0

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 动态计算当前RadioButton的选项索引
        val availableIds = R.id.rb_selectChoiceA..R.id.rb_selectChoiceF
        // The index is the id's offset from rb_selectChoiceA, so only the six choice ids give an
        // index 0..5 into letters.
        selectedIndex = id - availableIds.first // 假设ID是连续的
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val text = letters[selectedIndex]
        val paint = Paint().apply {
            isAntiAlias = true
            textSize = 40f // 或者适当的大小
            color = currentTextColor // 使用与单选按钮相同的文本颜色
            textAlign = Paint.Align.CENTER // 设置文本居中对齐
        }

        // 计算文本绘制位置的x坐标
        val xPos = paddingLeft + (buttonDrawable?.intrinsicWidth ?: 0) / 2 // 单选按钮图标的中心x坐标
        val yPos = (height / 2).toFloat()

        // 微调Y坐标以使文本更接近底部
        val adjustedYPos = yPos + paint.textSize / 2.5f

        // 绘制文本，使用计算出的xPos和调整后的yPos
        canvas.drawText(text, xPos.toFloat(), adjustedYPos, paint)
    }
}
