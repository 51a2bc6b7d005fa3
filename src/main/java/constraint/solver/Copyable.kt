/*
 * Declares copying state from a source widget, given a widget map.
 */
package constraint.solver

interface Copyable {
    fun copy(src: ConstraintWidget, map: HashMap<ConstraintWidget, ConstraintWidget>)
}
