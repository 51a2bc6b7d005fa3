/*
 * Switches an EditText between showing its text plainly and masking it, driven by a compound
 * button's checked state. The class is registered as a listener and holds the field to affect plus
 * a kind code; kinds 0 and 1 run identical steps, and any other kind does nothing. The stored view
 * is cast to EditText, so it must be one or the cast throws.
 */
package online.minevo.subject1.regAndLogin

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView

//CompoundButton.OnCheckedChangeListener是一个接口，用于在复合按钮（如RadioButton或CheckBox）选中状态发生改变时被调用。
// 这个接口的作用是处理复合按钮在用户与之交互时所产生的状态变化。
// 当一个复合按钮的状态发生变化（可能是从选中到未选中，或反之）时，就会回调这个接口。
// 在CheckedChangeListener类中，通过实现CompoundButton.OnCheckedChangeListener接口，
// 你可以定义在复合按钮的选中状态改变时应该执行哪些代码。在你的代码中，实现的是onCheckedChanged方法，
// 这个方法接收两个参数：一个是被选中或未选中的复合按钮，另一个是表示复合按钮新状态的布尔值。
class CheckedChangeListener(
    private val view: TextView,
    private val kind : Int
) : CompoundButton.OnCheckedChangeListener {

    /**
     * Checked selects HideReturnsTransformationMethod, which shows the characters; unchecked
     * selects PasswordTransformationMethod, which masks them. Both come from getInstance(), so no
     * new objects are made per toggle.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        when (kind) {
            0 -> {
                //密码输入框眼睛有钩
                val editTextPassword: EditText = view as EditText
                editTextPassword.transformationMethod = if (isChecked) {
                    HideReturnsTransformationMethod.getInstance()
                } else {
                    PasswordTransformationMethod.getInstance()
                }
                // Puts the cursor after the last character, for example at index 8 when eight
                // characters are typed, so typing after a toggle continues at the end.
                editTextPassword.setSelection(editTextPassword.text.length) // 保持光标位置
            }
            1 -> {
                //确认密码输入框眼睛有钩
                val editTextRePassword: EditText = view as EditText
                editTextRePassword.transformationMethod = if (isChecked) {
                    HideReturnsTransformationMethod.getInstance()
                } else {
                    PasswordTransformationMethod.getInstance()
                }
                editTextRePassword.setSelection(editTextRePassword.text.length) // 保持光标位置
           }
        }
    }
}
