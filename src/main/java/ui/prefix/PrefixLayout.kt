/*
 * Builds the start-side strip of a Material TextInputLayout: a checkable start icon followed by a
 * prefix text view in one horizontal row. The init block reads the icon's tint, tint mode,
 * drawable, description, checkability, size and scale type, plus the prefix's appearance, color
 * and text, from the given TintTypedArray, then adds both children. updateVisibility hides the
 * whole strip unless the icon or the prefix shows, and asks the input layout to re-lay out.
 * updatePadding aligns the prefix with the edit text once inputLayout.editText exists, and it
 * reruns on every measure.
 */
package ui.prefix

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.TintTypedArray
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.ViewCompat

import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.internal.ViewUtils
import com.google.android.material.resources.MaterialResources
import com.google.android.material.textfield.TextInputLayout

import online.minevo.subject1.R

/**
 * Takes its context from inputLayout and keeps that reference for padding and relayout; attributes
 * is read only during init.
 */
class PrefixLayout(val inputLayout: TextInputLayout, attributes: TintTypedArray) :
    LinearLayout(inputLayout.getContext())
{
    val prefixView: AppCompatTextView

    @JvmField
    val startIconView: CheckableImageButton
    var startIconLongClickListener: OnLongClickListener? = null
    var startIconTintList: ColorStateList? = null
    var startIconTintMode: PorterDuff.Mode? = null
    /**
     * Starts at 0, so init applies any positive size it reads.
     */
    var startIconSize = 0
    var startIconScaleType: ImageView.ScaleType? = null
    /**
     * Holds null when the text is empty. Assigning this or isPrefixHidden directly does not call
     * updateVisibility, so callers must call it afterward.
     */
    var prefixText: CharSequence? = null
    var isPrefixHidden = false

    init
    {
        // Starts GONE; the updateVisibility call at the end of init shows the strip only if the
        // icon or the prefix is visible.
        this.setVisibility(GONE)
        this.setOrientation(HORIZONTAL)
        // Uses FrameLayout params: wrapped width, full parent height, pinned to the start edge.
        this.setLayoutParams(
            FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT,
                Gravity.START
            )
        )

        startIconView = LayoutInflater.from(getContext()).inflate(R.layout.design_text_input_start_icon, this, false) as CheckableImageButton
        prefixView = AppCompatTextView(getContext())
        // At a font scale of 1.3 or more, the icon's end margin drops to 0, removing the gap
        // before the prefix.
        if (MaterialResources.isFontScaleAtLeast1_3(getContext()))
        {
            MarginLayoutParamsCompat.setMarginEnd(startIconView.getLayoutParams() as MarginLayoutParams, 0)
        }

        // startIconLongClickListener has not been assigned yet, so both listener resets hand over
        // null.
        val oldOnLongClickListener: OnLongClickListener? = this.startIconLongClickListener
        startIconView.setOnClickListener(null)
        setIconOnLongClickListener(startIconView, oldOnLongClickListener)
        startIconLongClickListener = null
        startIconView.setOnLongClickListener(null)
        setIconOnLongClickListener(startIconView, null)

        if (attributes.hasValue(69))
        {
            startIconTintList = MaterialResources.getColorStateList(getContext(), attributes, 69)
        }

        if (attributes.hasValue(70))
        {
            startIconTintMode = ViewUtils.parseTintMode(attributes.getInt(70, -1), null)
        }

        // The description and the checkable flag are applied only when a drawable value exists;
        // checkable defaults to true.
        if (attributes.hasValue(66))
        {
            setStartIconDrawable(attributes.getDrawable(66))
            if (attributes.hasValue(65))
            {
                val contentDescription = attributes.getText(65)
                if (startIconView.getContentDescription() !== contentDescription)
                {
                    startIconView.setContentDescription(contentDescription)
                }
            }

            startIconView.setCheckable(attributes.getBoolean(64, true))
        }

        // Defaults to the Material minimum touch-target size. A negative value throws, and the
        // minimum width and height change only when the size differs from the stored one.
        val newStartIconSize = attributes.getDimensionPixelSize(67, getResources().getDimensionPixelSize(R.dimen.mtrl_min_touch_target_size))
        if (newStartIconSize < 0)
        {
            throw IllegalArgumentException("startIconSize cannot be less than 0")
        }

        if (newStartIconSize != startIconSize)
        {
            startIconSize = newStartIconSize
            startIconView.setMinimumWidth(newStartIconSize)
            startIconView.setMinimumHeight(newStartIconSize)
        }

        if (attributes.hasValue(68))
        {
            startIconScaleType = convertScaleType(attributes.getInt(68, -1))
            startIconView.setScaleType(startIconScaleType)
        }

        prefixView.setVisibility(GONE)
        prefixView.setId(R.id.textinput_prefix_text)
        prefixView.setLayoutParams(LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Sets a polite live region, so accessibility services announce changes to the prefix
        // text.
        ViewCompat.setAccessibilityLiveRegion(prefixView, 1)
        prefixView.setTextAppearance(attributes.getResourceId(60, 0))
        if (attributes.hasValue(61))
        {
            prefixView.setTextColor(attributes.getColorStateList(61))
        }

        val prefixText: CharSequence? = attributes.getText(59)
        // Empty text is stored as null, so updateVisibility treats it as no prefix.
        this.prefixText = (if (TextUtils.isEmpty(prefixText)) null else prefixText)
        prefixView.setText(prefixText)
        // Runs before the children are added; it only sets visibility and requests a layout on
        // inputLayout.
        updateVisibility()
        // The icon is added first, so it sits before the prefix text in the row.
        this.addView(startIconView)
        this.addView(prefixView)
    }

    /**
     * A GONE icon adds 0 to this width. A visible icon adds its measured width plus the end margin of its
     * margins.
     */
    val prefixWidth: Int
        get()
        {
            var startIconMeasuredWidth = 0
            if (startIconView.getVisibility() == VISIBLE)
            {
                val startIconLp: MarginLayoutParams = startIconView.getLayoutParams() as MarginLayoutParams
                startIconMeasuredWidth = (startIconView.getMeasuredWidth()
                    + MarginLayoutParamsCompat.getMarginEnd(startIconLp))
            }

            // Example: own start padding 16, icon visible with measured width 48 and end margin 8,
            // prefix start padding 0 (updatePadding zeroes it while the icon shows) gives 72.
            return (ViewCompat.getPaddingStart(this) + ViewCompat.getPaddingStart(prefixView) + startIconMeasuredWidth)
        }

    public fun setStartIconDrawable(startIconDrawable: Drawable?)
    {
        startIconView.setImageDrawable(startIconDrawable)
        // A drawable gets the stored tint and shows the icon. Null hides the icon, drops its click
        // and long-click listeners and clears any content description.
        if (startIconDrawable != null)
        {
            applyIconTint(startIconView, startIconTintList, startIconTintMode)
            setStartIconVisible(true)
            refreshIconDrawableState(startIconView, startIconTintList)
        }
        else
        {
            setStartIconVisible(false)
            val prevOnLongClickListener = startIconLongClickListener
            startIconView.setOnClickListener(null)
            setIconOnLongClickListener(startIconView, prevOnLongClickListener)
            startIconLongClickListener = null
            startIconView.setOnLongClickListener(null)
            setIconOnLongClickListener(startIconView, null)
            if (startIconView.getContentDescription() != null)
            {
                startIconView.setContentDescription(null)
            }
        }
    }

    fun setStartIconVisible(visible: Boolean)
    {
        val wasVisible = startIconView.getVisibility() == VISIBLE
        // Does nothing when visibility is unchanged. Otherwise padding is updated before
        // visibility, and both read the icon's new state.
        if (visible != wasVisible)
        {
            startIconView.setVisibility(if (visible) VISIBLE else GONE)
            updatePadding()
            updateVisibility()
        }
    }

    fun updatePadding()
    {
        // Nothing changes until inputLayout.editText is non-null.
        val editText = inputLayout.editText ?: return

        // With the icon visible, the prefix needs no start inset. Without it, the prefix copies
        // the edit text's start padding so its text starts where input would, e.g. 16 px becomes
        // 16 px.
        val oldStart = if ((startIconView.getVisibility() == VISIBLE)) 0 else ViewCompat.getPaddingStart(editText)
        ViewCompat.setPaddingRelative(
            prefixView,
            oldStart,
            editText.getCompoundPaddingTop(),
            getContext().getResources().getDimensionPixelSize(R.dimen.material_input_text_to_prefix_suffix_padding),
            editText.getCompoundPaddingBottom()
        )
    }

    fun updateVisibility()
    {
        // A visible icon keeps the strip visible even when the prefix is hidden.
        val newVis = if ((prefixText == null || isPrefixHidden)) GONE else VISIBLE
        val startVis: Boolean = startIconView.getVisibility() == VISIBLE
        val startIconOrPrefixVisible = startVis || newVis == VISIBLE
        setVisibility(if (startIconOrPrefixVisible) VISIBLE else GONE)
        prefixView.setVisibility(newVis)
        // The strip's width may have changed, so the TextInputLayout is asked to lay out again.
        inputLayout.requestLayout()
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
    {
        // Measures first, then refreshes padding, so the prefix follows the edit text's current
        // padding and picks it up once editText appears.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        updatePadding()
    }

}
