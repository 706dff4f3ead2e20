package com.aldevex.contacts.ui

import k1.b_2
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapts a Kotlin function to the [b_2.b_3] callback; two adapters are equal when they wrap
 * the same function.
 */
class BooleanSupplierAdapter(private val supplier: () -> Boolean) : b_2.b_3, FunctionAdapter {

    override fun a(): Boolean {
        return supplier()
    }

    override val functionDelegate: kotlin.Function<*>
        get() = supplier

    override fun equals(other: Any?): Boolean {
        // Equality depends only on the wrapped function, so adapters around the same lambda
        // compare equal even across adapter classes.
        return (other is b_2.b_3 &&
                other is FunctionAdapter &&
                functionDelegate == other.functionDelegate)
    }

    /**
     * Hash matches equals by using the same wrapped function.
     */
    override fun hashCode() = functionDelegate.hashCode()
}
