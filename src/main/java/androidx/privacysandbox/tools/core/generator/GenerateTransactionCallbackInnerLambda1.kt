package androidx.privacysandbox.tools.core.generator

import androidx.privacysandbox.tools.core.generator.poet.b_2

/**
 * Private top-level class, so only this file can create it; each instance is bound to one
 * generator.
 */
private class GenerateTransactionCallbackInnerLambda1(
    private val generator: AidlGenerator
) : Function1<b_2, Unit> {
    override fun invoke(builder: b_2) {
        throw NullPointerException()
    }
}
