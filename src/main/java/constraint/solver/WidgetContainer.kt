/*
 * Holds child widgets in a growable array, where childCount says how many leading slots are in
 * use. add rejects null and the container itself, and doubles the array when it is full. copy
 * rebuilds the child list by translating each source child through a widget map.
 */
package constraint.solver

import java.util.Arrays

open class WidgetContainer : ConstraintWidget(), Copyable {
    var children = arrayOfNulls<ConstraintWidget>(4)
    var childCount = 0

    override fun reset() {
    }
   fun add(widget: ConstraintWidget?) {
        if (widget === this || widget == null) {
            return
        }
        // Capacity doubles as needed, for example 4 to 8 when the fifth child is added.
        if (childCount + 1 > children.size) {
            children = Arrays.copyOf(children, children.size * 2)
        }
        children[childCount] = widget
       childCount++
    }
    fun addToSolver(i: Int, group: WidgetGroup, widgets: ArrayList<ConstraintWidget>) {
            // Every child is registered in group.widgets, without duplicates, before the second loop
            // passes any of them to findDependents.
            for (k in 0 until childCount) {
                // Slots below childCount are never null, because add stores only non-null widgets.
                val widget = children[k]!!
                val widgets1=group.widgets
                if(!widgets1.contains(widget)) widgets1.add(widget)
            }
            for (k in 0 until childCount){
                val widget = children[k]
                findDependents(widget!!, i, widgets, group)
            }
    }
    override fun copy(src: ConstraintWidget, map: HashMap<ConstraintWidget, ConstraintWidget>) {
        super.copy(src, map)
        val container = src as WidgetContainer
        // Resetting the count lets add overwrite from slot 0. Stale slots above the count are
        // ignored.
        childCount = 0
        var i = 0
        val count = container.childCount
        while (i < count) {
            // A child missing from the map yields null, which add skips, so the copy can end up
            // with fewer children.
            add(map[container.children[i]])
            i++
        }
    }
}
