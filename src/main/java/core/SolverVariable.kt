package core

import androidx.constraintlayout.core.SolverVariable.Type

// A variable of the solver, kept by an anchor and reused after reset
class SolverVariable(var type: Type) {
    var id = -1
    var computedValue = 0f

    fun reset() {
        id = -1
        computedValue = 0f
    }
}
