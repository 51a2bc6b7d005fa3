/*
 * Passes committed keyboard text to a FillTextListener and turns a one-character backspace into
 * DEL key events, handing everything else to BaseInputConnection.
 */
package online.minevo.subject1.tianKongActivity

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection

import java.util.regex.Pattern

class FillTextInputConnection(targetView: View, private val mListener: FillTextListener) :
    BaseInputConnection(targetView, false) {
    override fun commitText(text: CharSequence, newCursorPosition: Int): Boolean {
        // Java regex matches by code point, so a surrogate pair counts as one match.
        val pattern = Pattern.compile("[^\\u0000-\\uFFFF]") //含emoji等增补平面字符时不转发给监听者
        val match = pattern.matcher(text)
        if (!match.find()) {
            mListener.onTextInput(text)
        }
        return super.commitText(text, newCursorPosition)
    }

    override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
        // Only a deletion of one character before the cursor becomes a DEL press; the up event is
        // sent only if the down event succeeded, since && short-circuits.
        if (beforeLength == 1 && afterLength == 0) {
            return sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                    sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
        }
        return super.deleteSurroundingText(beforeLength, afterLength)
    }
}
