package constraint.solver

const val HORIZONTAL = 0
const val VERTICAL = 1

// The widgets that the solver places together for one orientation
class WidgetGroup {
    val widgets = ArrayList<ConstraintWidget>()
}

/**
 * Adds the widget to the group and follows the dependents of its anchors for that orientation
 * (left and right, or top and bottom). visited holds the widgets already followed.
 */
fun findDependents(widget: ConstraintWidget, orientation: Int, visited: ArrayList<ConstraintWidget>, group: WidgetGroup) {
    if (visited.contains(widget)) return
    visited.add(widget)
    if (!group.widgets.contains(widget)) group.widgets.add(widget)
    val anchors = if (orientation == HORIZONTAL) listOf(widget.left, widget.right) else listOf(widget.top, widget.bottom)
    for (anchor in anchors) {
        anchor.addToSolver(orientation, group, visited)
    }
}
