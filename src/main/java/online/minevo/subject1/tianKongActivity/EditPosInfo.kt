/*
 * Pairs an index with a Rect as an immutable value with generated equality.
 */
package online.minevo.subject1.tianKongActivity

import android.graphics.Rect

data class EditPosInfo(val index: Int, val rect: Rect)
