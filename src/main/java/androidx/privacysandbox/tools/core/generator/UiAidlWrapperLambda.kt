package androidx.privacysandbox.tools.core.generator

import androidx.privacysandbox.tools.core.generator.poet.d_2
import model.AnnotatedInterface

/**
 * Constructor takes the generator first and the interface second, so positional callers must keep
 * that order.
 */
private class UiAidlWrapperLambda(
    private val generator: AidlGenerator,
    private val annotatedInterface: AnnotatedInterface
) : Function1<d_2, Unit> {
    override fun invoke(builder: d_2) {
        throw NullPointerException()
    }
}
