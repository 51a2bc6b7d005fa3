package androidx.privacysandbox.tools.core.generator

import androidx.privacysandbox.tools.core.generator.poet.a
import model.Type

/**
 * Constructor takes the generator first and the type second, so positional callers must keep that
 * order.
 */
private class GenerateTransactionCallbackLambda(
    private val generator: AidlGenerator,
    private val type: Type
) : Function1<a, Unit> {
    override fun invoke(builder: a) {
        throw NullPointerException()
    }
}
