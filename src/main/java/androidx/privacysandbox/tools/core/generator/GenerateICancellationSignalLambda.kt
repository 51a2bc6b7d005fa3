package androidx.privacysandbox.tools.core.generator

import androidx.privacysandbox.tools.core.generator.poet.a

/**
 * Stateless object: one shared instance serves every caller and captures no generator.
 */
private object GenerateICancellationSignalLambda : Function1<a, Unit> {
    override fun invoke(builder: a) {
        throw NullPointerException()
    }
}
