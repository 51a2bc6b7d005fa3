package androidx.privacysandbox.tools.core.generator

import androidx.privacysandbox.tools.core.generator.poet.a
import model.AnnotatedInterface

/**
 * Constructor takes the interface first and the generator second, so positional callers must keep
 * that order.
 */
private class AidlInterfaceFileLambda(
    private val annotatedInterface: AnnotatedInterface,
    private val generator: AidlGenerator
) : Function1<a, Unit> {
    override fun invoke(builder: a) {
        throw NullPointerException()
    }
}
