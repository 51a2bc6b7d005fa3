package androidx.privacysandbox.tools.core.generator

import androidx.privacysandbox.tools.core.generator.poet.b_2
import model.Method

/**
 * Private top-level class, so only this file can create it; each instance keeps one method and one
 * generator.
 */
private class AddMethodLambda(
    private val method: Method,
    private val generator: AidlGenerator
) : Function1<b_2, Unit> {
    override fun invoke(builder: b_2) {
        throw NullPointerException()
    }
}
