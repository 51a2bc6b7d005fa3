/*
 * Helpers that set up a CheckableImageButton icon: its focus, click and accessibility flags, the
 * scale type for an attribute's integer, and its tint.
 */
package ui.prefix

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.internal.CheckableImageButton

// The icon is focusable and important for accessibility only when it reacts to a click or a long click
fun setIconOnLongClickListener(iconView: CheckableImageButton, listener: View.OnLongClickListener?) {
    // Clickability follows the click listener already on the view, so set that first; the listener
    // passed in is never attached here, and only whether it is null decides the long-click flag.
    val clickable = iconView.hasOnClickListeners()
    val longClickable = listener != null
    iconView.isFocusable = clickable || longClickable
    iconView.isClickable = clickable
    iconView.isLongClickable = longClickable
    iconView.importantForAccessibility =
        if (clickable || longClickable) View.IMPORTANT_FOR_ACCESSIBILITY_YES else View.IMPORTANT_FOR_ACCESSIBILITY_NO
}

// The scaleType attribute's values, in ImageView's order
fun convertScaleType(value: Int): ImageView.ScaleType = when (value) {
    // 4, and any value outside 0 to 6, gives CENTER.
    0 -> ImageView.ScaleType.FIT_XY
    1 -> ImageView.ScaleType.FIT_START
    2 -> ImageView.ScaleType.FIT_CENTER
    3 -> ImageView.ScaleType.FIT_END
    5 -> ImageView.ScaleType.CENTER_CROP
    6 -> ImageView.ScaleType.CENTER_INSIDE
    else -> ImageView.ScaleType.CENTER
}

/**
 * Returns early without a drawable or when both tint arguments are null; otherwise it tints a
 * mutated wrapper, so other holders of the same drawable keep their colour, and sets it back on
 * the view only when wrapping produced a new object.
 */
fun applyIconTint(iconView: CheckableImageButton, tintList: ColorStateList?, tintMode: PorterDuff.Mode?) {
    val drawable = iconView.drawable ?: return
    if (tintList == null && tintMode == null) return
    val tinted = DrawableCompat.wrap(drawable).mutate()
    tintList?.let { DrawableCompat.setTintList(tinted, it) }
    tintMode?.let { DrawableCompat.setTintMode(tinted, it) }
    if (tinted !== drawable) iconView.setImageDrawable(tinted)
}

// Tints the icon with the list's colour for the icon's current drawable state
fun refreshIconDrawableState(iconView: CheckableImageButton, tintList: ColorStateList?) {
    val drawable = iconView.drawable ?: return
    if (tintList == null) return
    // Picks one colour for the current state, or the list's default, and applies it as a
    // single-colour list, so a later state change needs another call to pick again.
    val color = tintList.getColorForState(iconView.drawableState, tintList.defaultColor)
    val tinted = DrawableCompat.wrap(drawable).mutate()
    DrawableCompat.setTintList(tinted, ColorStateList.valueOf(color))
    if (tinted !== drawable) iconView.setImageDrawable(tinted)
}
