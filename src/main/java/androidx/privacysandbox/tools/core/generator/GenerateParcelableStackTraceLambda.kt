package androidx.privacysandbox.tools.core.generator

import androidx.privacysandbox.tools.core.generator.poet.d_2

/**
 * Stateless object: one shared instance serves every caller and captures no generator.
 */
private object GenerateParcelableStackTraceLambda : Function1<d_2, Unit> {
    override fun invoke(builder: d_2) {
        throw NullPointerException()
    }
}
