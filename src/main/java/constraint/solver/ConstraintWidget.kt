/*
 * Base widget holding four anchor links, each built against the widget itself, plus visibility,
 * baseline and debug-name state; reset clears all of it and copy takes the plain fields from a
 * source.
 */
package constraint.solver

import androidx.constraintlayout.core.widgets.ConstraintAnchor

open class ConstraintWidget {
    val left = ConstraintAnchorLink(this, ConstraintAnchor.Type.LEFT)
    val top = ConstraintAnchorLink(this, ConstraintAnchor.Type.TOP)
    val right = ConstraintAnchorLink(this, ConstraintAnchor.Type.RIGHT)
    val bottom = ConstraintAnchorLink(this, ConstraintAnchor.Type.BOTTOM)
    var visibility = 0 // 0 VISIBLE, 4 INVISIBLE, 8 GONE
    var hasBaseline = false
    var debugName: String? = null

    open fun reset() {
        left.reset()
        top.reset()
        right.reset()
        bottom.reset()
        visibility = 0
        hasBaseline = false
        debugName = null
    }

    /**
     * Copies only the three plain fields; the anchors are not copied and the map is not used here.
     */
    open fun copy(src: ConstraintWidget, map: HashMap<ConstraintWidget, ConstraintWidget>) {
        visibility = src.visibility
        hasBaseline = src.hasBaseline
        debugName = src.debugName
    }
}
