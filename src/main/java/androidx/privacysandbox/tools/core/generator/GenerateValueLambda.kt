package androidx.privacysandbox.tools.core.generator

import androidx.privacysandbox.tools.core.generator.poet.d_2
import model.Value

/**
 * Constructor takes the value first and the generator second, so positional callers must keep that
 * order.
 */
private class GenerateValueLambda(
    private val value: Value,
    private val generator: AidlGenerator
) : Function1<d_2, Unit> {
    override fun invoke(builder: d_2) {
        throw NullPointerException()
    }
}
