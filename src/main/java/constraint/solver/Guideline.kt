package constraint.solver

// A guideline: horizontal sides may also target its CENTER_X, vertical ones its CENTER_Y
class Guideline : ConstraintWidget()
