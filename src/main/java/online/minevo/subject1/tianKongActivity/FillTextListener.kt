/*
 * One-method callback; FillTextView implements it to append to its selected blank.
 */
package online.minevo.subject1.tianKongActivity

// 输入法提交的文字
interface FillTextListener {
    fun onTextInput(text: CharSequence)
}
