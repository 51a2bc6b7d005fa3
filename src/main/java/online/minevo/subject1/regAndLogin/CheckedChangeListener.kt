package online.minevo.subject1.regAndLogin

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.emoji2.text.y_2
import com.google.android.material.chip.Chip
import com.google.android.material.internal.a
import com.google.android.material.internal.h_2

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
            else -> {
                //chip选中状态改变时通知所在的组，再转发给chip自己的监听器
                val chip: Chip = view as Chip
                val checkedListener: h_2?= chip.x//chip内部的选中监听器，如果不为空则继续
                if ( checkedListener != null){
                    val groupListener: y_2 = checkedListener as y_2
                    if (isChecked) { //如果已选中
                        if ( (groupListener.d as a).d(chip)){
                            (groupListener.d as a).g()
                        }
                    } else {
                        if((groupListener.d as a).h(chip, (groupListener.d as a).c))
                        { (groupListener.d as a).g() }
                    }
                }
                val onCheckedChangeListener: CompoundButton.OnCheckedChangeListener?= chip.w
                if(onCheckedChangeListener != null) { onCheckedChangeListener.onCheckedChanged(compoundButton, isChecked) }
            }
        }
    }
}
