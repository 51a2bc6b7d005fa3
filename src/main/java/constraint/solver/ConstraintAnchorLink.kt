/*
 * Models one side (anchor) of a widget and its link to another widget's anchor. connectTo records
 * the target and adds this anchor to the target's dependents set, so each link is known from both
 * ends. reset removes that back-link and clears all margins. getResolvedMargin picks the margin
 * used for layout from both owners' visibility. addToSolver walks the dependents and hands each
 * owner to findDependents. ensureSolverVariable gives the anchor a fresh or reset SolverVariable.
 */
package constraint.solver

import androidx.constraintlayout.core.SolverVariable.Type as SolverVariableType
import androidx.constraintlayout.core.widgets.ConstraintAnchor
import androidx.constraintlayout.core.SolverVariable

class ConstraintAnchorLink(val owner: ConstraintWidget, val type: ConstraintAnchor.Type) {

    var target: ConstraintAnchorLink? = null // The current target of this anchor
    /**
     * Int.MIN_VALUE means no gone margin was set, and getResolvedMargin then falls through to
     * marginValue.
     */
    var goneMargin = Int.MIN_VALUE // The margin to use when the target has visibility == GONE
    /**
     * Written only through setMargin, and independent of marginValue, which connectTo writes.
     */
    private var margin = 0
    var hasMargin = false
    var marginValue = 0 // The margin that we actually use to measure position.
    var solverVariable: SolverVariable? = null
    var dependents: HashSet<ConstraintAnchorLink>? = null // Anchors that have this anchor as their target
    fun connect(target: ConstraintAnchorLink?, margin: Int) {
        connectTo(target, margin, Int.MIN_VALUE, false)
    }
    fun connectTo(
        target: ConstraintAnchorLink?,
        marginValue: Int,
        goneMargin: Int,
        force: Boolean
    ):Boolean {
        // A null target acts as a disconnect: the anchor is reset and the call counts as a
        // success.
        if (target == null) {
            reset()
            return true
        }
        // With force set, the type checks in isConnectionAllowed are skipped entirely.
        if (!force && !isConnectionAllowed(target)) {
            return false
        }
        this.target = target//赋值要链接的其他锚点
        // The target's dependents set is created lazily. Because it is a HashSet, connecting the
        // same anchor twice keeps a single back-link.
        if (this.target?.dependents == null) {
            this.target?.dependents = HashSet()
        }
        this.target?.dependents?.add(this)

        this.marginValue = marginValue
        this.goneMargin = goneMargin
        return true
    }
    fun addToSolver(
        i: Int,
        group: WidgetGroup,
        widgets: ArrayList<ConstraintWidget>
    ) {
        dependents?.forEach {
            findDependents(it.owner, i, widgets, group)
        }
    }

    fun getMargin(): Int {
        // Returns 0 until setMargin has been called, even if margin holds a value.
        if (!hasMargin) return 0
        return margin
    }
    fun setMargin(margin: Int) {
        this.margin = margin
        this.hasMargin = true
    }
    fun getResolvedMargin(): Int {
        // 8: GONE
        if (owner.visibility == 8) return 0
        // Example: marginValue 16, goneMargin 4, target owner GONE gives 4. If the owner itself is
        // GONE, the check above has already returned 0.
        if (goneMargin != Int.MIN_VALUE && target != null) {
            if (target!!.owner.visibility == 8) return goneMargin
        }
        return marginValue
    }
    // Anchor on the opposite side of the owner, null for anchors without one
    fun getOwnerAnchor(): ConstraintAnchorLink? {
        return when(type){
            ConstraintAnchor.Type.NONE->null
            ConstraintAnchor.Type.LEFT-> owner.right
            ConstraintAnchor.Type.TOP-> owner.bottom
            ConstraintAnchor.Type.RIGHT-> owner.left
            ConstraintAnchor.Type.BOTTOM-> owner.top
            ConstraintAnchor.Type.BASELINE->null
            ConstraintAnchor.Type.CENTER->null
            ConstraintAnchor.Type.CENTER_X->null
            ConstraintAnchor.Type.CENTER_Y->null
            else -> throw AssertionError(type.name)
        }
    }
    /**
     * True when any dependent's opposite anchor on its own owner has a target, found through
     * getOwnerAnchor.
     */
    fun isConnectedToDependents(): Boolean {
        if (dependents == null) return false
        dependents!!.forEach {
            if (it.getOwnerAnchor()!!.isConnected()) return true
        }
        return false
    }
    fun isConnected(): Boolean{
        return this.target!=null
    }
    fun isConnectionAllowed(anchor: ConstraintAnchorLink?): Boolean {
        if (anchor == null) return false
        val targetOwner = anchor.owner
        val targetType = anchor.type

        // Same type is allowed; baselines only if both owners have one
        if (targetType == this.type) {
            // Matching types such as LEFT to LEFT are always allowed, except BASELINE to BASELINE,
            // which needs a baseline on both owners.
            return type != ConstraintAnchor.Type.BASELINE || (targetOwner.hasBaseline && owner.hasBaseline)
        }

        return when (this.type) {
            ConstraintAnchor.Type.CENTER -> {
                targetType != ConstraintAnchor.Type.BASELINE && targetType != ConstraintAnchor.Type.CENTER_X && targetType != ConstraintAnchor.Type.CENTER_Y
            }

            ConstraintAnchor.Type.LEFT, ConstraintAnchor.Type.RIGHT -> {
                val isLR = targetType == ConstraintAnchor.Type.LEFT || targetType == ConstraintAnchor.Type.RIGHT
                // A horizontal side may also attach to a Guideline's CENTER_X, but not to CENTER_X
                // on other widgets.
                return if (targetOwner is Guideline) isLR || targetType == ConstraintAnchor.Type.CENTER_X
                else isLR
            }

            ConstraintAnchor.Type.TOP, ConstraintAnchor.Type.BOTTOM -> {
                val isTB = targetType == ConstraintAnchor.Type.TOP || targetType == ConstraintAnchor.Type.BOTTOM
                return if (targetOwner is Guideline) isTB || targetType == ConstraintAnchor.Type.CENTER_Y
                else isTB
            }

            ConstraintAnchor.Type.BASELINE -> {
                // A baseline may link to anything except a horizontal side, including TOP, BOTTOM
                // and the centers.
                targetType != ConstraintAnchor.Type.LEFT && targetType != ConstraintAnchor.Type.RIGHT
            }

            // These types can only reach a target of the same type, which is handled by the check
            // above.
            ConstraintAnchor.Type.CENTER_X, ConstraintAnchor.Type.CENTER_Y, ConstraintAnchor.Type.NONE -> {
                false
            }

            else -> throw AssertionError(this.type.name)
        }
    }
    fun reset() {
        // Drops the back-link first. An emptied set is set back to null so that connectTo and the
        // null checks treat it as having no dependents.
        if (target != null) {
            target!!.dependents?.remove(this)
            if (target!!.dependents?.size == 0) {
                target!!.dependents = null
            }
        }
        target = null
        dependents = null
        marginValue = 0
        goneMargin = Int.MIN_VALUE
        hasMargin = false
        margin = 0
    }
    fun ensureSolverVariable() {
        // An existing variable is reused and reset rather than replaced.
        if (solverVariable == null) solverVariable =
            SolverVariable(SolverVariableType.UNRESTRICTED, null)
        else solverVariable!!.reset()
    }
    override fun toString(): String {
        return "${owner.debugName}:${type.toString()}"
    }
}
