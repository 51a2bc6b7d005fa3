package androidx.privacysandbox.tools.core.generator

import com.squareup.kotlinpoet.c_2
import model.AnnotatedInterface

/**
 * The expression string is kept as given alongside the interface; nothing here checks or changes
 * it.
 */
private class ConvertToInterfaceBinderCodeLambda(
    private val annotatedInterface: AnnotatedInterface,
    private val expression: String
) : Function1<c_2, Unit> {
    override fun invoke(builder: c_2) {
        throw NullPointerException()
    }
}
