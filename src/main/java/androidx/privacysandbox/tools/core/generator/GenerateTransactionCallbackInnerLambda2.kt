package androidx.privacysandbox.tools.core.generator

import androidx.privacysandbox.tools.core.generator.poet.b_2
import model.Type

/**
 * Constructor takes the type first and the generator second, so positional callers must keep that
 * order.
 */
private class GenerateTransactionCallbackInnerLambda2(
    private val type: Type,
    private val generator: AidlGenerator,
) : Function1<b_2, Unit> {
    override fun invoke(builder: b_2) {
        throw NullPointerException()
    }
}
