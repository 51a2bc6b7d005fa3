package androidx.privacysandbox.tools.core.generator

import model.Type

/**
 * Maps a Type to its name, so a Type named "Foo" gives "Foo"; its CharSequence result fits
 * joinToString's transform.
 */
private object TransactionCallbackNameLambda : Function1<Type, CharSequence> {
    override fun invoke(it: Type): CharSequence {
        return it.name
    }
}
