package androidx.privacysandbox.tools.core.generator

import androidx.privacysandbox.tools.core.generator.poet.d_2

/**
 * Private top-level class, so only this file can create it; each instance is bound to one
 * generator.
 */
private class GenerateParcelableFailureLambda(
    private val generator: AidlGenerator
) : Function1<d_2, Unit> {
    override fun invoke(builder: d_2) {
        throw NullPointerException()
    }
}
