/*
 * Renders question text with inline blanks and lets the user type into them. setText splits the
 * text into pieces and empty fills; onMeasure calls buildLayout, which joins the pieces and each
 * blank's shown form into one StaticLayout and records each blank's offset and rectangle.
 * onTouchEvent hit-tests those rectangles to pick a blank, and typed text arrives through
 * onTextInput or onKeyDown, each changing fillTexts and requesting layout so the rectangles follow
 * the text. onDraw reads the same layout and rectangles, so it relies on a measure pass after each
 * change.
 */
package online.minevo.subject1.tianKongActivity

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import app.update.UpdateMessageHandler

/**
 * 显示题目文字，其中每个 <fill> 是一个空。点击一个空选中它并弹出键盘，输入的文字填进这个空，
 * 删除键删去它的最后一个字；选中的空里有闪烁的光标。
 */
class FillTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs), FillTextListener {

    /**
     * 18sp is converted to pixels with the display metrics, so the text follows the user's font
     * scale.
     */
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, resources.displayMetrics)
    }
    /**
     * Shared by the blank underlines and the text cursor in onDraw.
     */
    private val blankPaint = Paint().apply {
        color = 0xFF1565C0.toInt()
        strokeWidth = 3f
    }
    /**
     * Always one entry longer than the number of blanks; the single empty string lets buildLayout
     * run before setText.
     */
    private var pieces = listOf("")                  // 空与空之间的文字
    /**
     * setText keeps its size at pieces.size minus 1; every other method only replaces entries.
     */
    private val fillTexts = ArrayList<String>()       // 每个空里填的文字
    /**
     * Offsets into the joined layout text, rebuilt by each buildLayout; onDraw uses them to place
     * the cursor.
     */
    private val blankStarts = ArrayList<Int>()        // 每个空在显示文字中的起点
    /**
     * Rectangles are already shifted by the padding, so they are in view coordinates for touch
     * tests and drawing.
     */
    val editPositions = ArrayList<EditPosInfo>()     // 每个空的位置
    private var layout: StaticLayout? = null
    /**
     * -1 means none selected; onTextInput and onKeyDown ignore input unless this is a valid index.
     */
    private var currentBlank = -1
    var cursorVisible = false
    /**
     * Nullable, so it is used only through ?.; selectBlank queues message 1 on it and
     * onDetachedFromWindow clears it.
     */
    var cursorHandler: Handler? = Handler(Looper.getMainLooper(), UpdateMessageHandler(this, 2))

    /**
     * Focusable in touch mode so requestFocus after a tap succeeds and the soft keyboard can
     * attach.
     */
    init {
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * Example: "a<fill>b<fill>" splits into "a", "b" and "", giving two empty blanks; text with no
     * marker gives no blanks. The selection is dropped because old indices may no longer exist.
     */
    fun setText(text: String) {
        pieces = text.split("<fill>")
        fillTexts.clear()
        repeat(pieces.size - 1) { fillTexts.add("") }
        selectBlank(-1)
        requestLayout()
    }

    /**
     * Returns a copy, so callers cannot change the view through it.
     */
    fun getFillTexts(): List<String> = ArrayList(fillTexts)

    // 放回先前填进各空的文字
    fun setFillTexts(texts: List<Any?>) {
        // Only this view's blank count is filled: extra entries are ignored, and missing or null
        // ones become empty, so with two blanks ["x"] gives "x" and "".
        for (i in fillTexts.indices) fillTexts[i] = texts.getOrNull(i)?.toString() ?: ""
        requestLayout()
    }

    // 空着的空显示为三个全角空格，填了字的空前后各留一个空格
    private fun shownFill(index: Int) = if (fillTexts[index].isEmpty()) BLANK else " ${fillTexts[index]} "

    /**
     * Example: pieces "今天" and "好" with fill "晴" build "今天 晴 好", blankStarts [2], and the blank
     * spans offsets 2 to 5.
     */
    private fun buildLayout(width: Int) {
        val shown = StringBuilder(pieces[0])
        blankStarts.clear()
        for (i in fillTexts.indices) {
            blankStarts.add(shown.length)
            shown.append(shownFill(i)).append(pieces[i + 1])
        }
        // StaticLayout needs a positive width, so a view narrower than its padding still gets one
        // pixel.
        val textWidth = maxOf(width - paddingLeft - paddingRight, 1)
        val newLayout = StaticLayout.Builder.obtain(shown, 0, shown.length, textPaint, textWidth)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL).build()
        layout = newLayout
        editPositions.clear()
        for (i in fillTexts.indices) {
            val start = blankStarts[i]
            val end = start + shownFill(i).length
            val line = newLayout.getLineForOffset(start)
            // If the blank wraps onto the next line, its rectangle stops at the end of the first
            // line, so only that part is underlined and tappable.
            val right = if (newLayout.getLineForOffset(end) == line) newLayout.getPrimaryHorizontal(end)
            else newLayout.getLineRight(line)
            val rect = Rect(newLayout.getPrimaryHorizontal(start).toInt(), newLayout.getLineTop(line),
                right.toInt(), newLayout.getLineBottom(line))
            rect.offset(paddingLeft, paddingTop)
            editPositions.add(EditPosInfo(i, rect))
        }
    }

    /**
     * Rebuilds the layout on every measure with the offered width whatever the spec mode; the
     * height is the text height plus vertical padding, fitted to the spec by resolveSize.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        buildLayout(width)
        val height = (layout?.height ?: 0) + paddingTop + paddingBottom
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec))
    }

    /**
     * Returns early before the first measure; only the text is drawn under the padding
     * translation, because the rectangles already carry the padding and are drawn after restore.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val currentLayout = layout ?: return
        canvas.save()
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
        currentLayout.draw(canvas)
        canvas.restore()
        for (info in editPositions) {
            val rect = info.rect
            // The underline sits 2 pixels above the rectangle's bottom edge.
            canvas.drawLine(rect.left.toFloat(), rect.bottom - 2f, rect.right.toFloat(), rect.bottom - 2f, blankPaint)
            if (info.index == currentBlank && cursorVisible) {
                // Empty blank: cursor at its start; filled blank: after the leading space and the
                // text, so a blank at offset 2 holding "晴" puts it at 4, before the trailing
                // space.
                val offset = blankStarts[info.index] + if (fillTexts[info.index].isEmpty()) 0 else fillTexts[info.index].length + 1
                val x = paddingLeft + currentLayout.getPrimaryHorizontal(offset)
                canvas.drawLine(x, rect.top + 4f, x, rect.bottom - 4f, blankPaint)
            }
        }
    }

    /**
     * Always returns true so the view gets the whole gesture, but acts only on ACTION_UP; a tap
     * outside every blank keeps the current selection, and performClick runs on each release.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val hit = editPositions.firstOrNull { it.rect.contains(event.x.toInt(), event.y.toInt()) }
            if (hit != null) {
                selectBlank(hit.index)
                requestFocus()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(this, 0)
            }
            performClick()
        }
        return true
    }

    // 选中一个空并让光标闪烁；-1 不选中任何空
    private fun selectBlank(index: Int) {
        currentBlank = index
        // Removing a pending message 1 first keeps a new selection from leaving an earlier one
        // queued.
        cursorHandler?.removeMessages(1)
        cursorVisible = index >= 0
        if (index >= 0) cursorHandler?.sendEmptyMessageDelayed(1, 500L)
        invalidate()
    }

    /**
     * Appends the whole committed text; with no blank selected it is dropped, and requestLayout
     * rebuilds the rectangles since the blank grows.
     */
    override fun onTextInput(text: CharSequence) {
        if (currentBlank !in fillTexts.indices) return
        fillTexts[currentBlank] += text.toString()
        requestLayout()
        invalidate()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Delete on an empty blank is still consumed and leaves it empty; other keys, or delete
        // with no selection, go to View.
        if (keyCode == KeyEvent.KEYCODE_DEL && currentBlank in fillTexts.indices) {
            fillTexts[currentBlank] = fillTexts[currentBlank].dropLast(1)
            requestLayout()
            invalidate()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Tells the input method framework this view edits text, so showSoftInput can target it.
     */
    override fun onCheckIsTextEditor() = true

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT
        // Keeps the keyboard from replacing the view with its full-screen editor in landscape.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
        return FillTextInputConnection(this, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops every pending handler message so none arrive after the view leaves the window.
        cursorHandler?.removeCallbacksAndMessages(null)
    }

    companion object {
        /**
         * Its three characters give an empty blank width to underline and tap.
         */
        private const val BLANK = "\u3000\u3000\u3000"
    }
}
