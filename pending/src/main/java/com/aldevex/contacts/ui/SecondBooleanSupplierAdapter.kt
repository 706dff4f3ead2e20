package com.aldevex.contacts.ui

import k1.b_2
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapts a Kotlin function to the [b_2.b_3] callback; two adapters are equal when they wrap
 * the same function.
 */
class SecondBooleanSupplierAdapter(
    private val supplier: () -> Boolean
) : b_2.b_3, FunctionAdapter {

    override fun a(): Boolean {
        return supplier()
    }

    override val functionDelegate: kotlin.Function<*>
        get() = supplier

    override fun equals(other: Any?): Boolean {
        // Any b_2.b_3 that is also a FunctionAdapter with the same delegate counts as equal,
        // including BooleanSupplierAdapter.
        return (other is b_2.b_3 &&
                other is FunctionAdapter &&
                functionDelegate == other.functionDelegate)
    }

    /**
     * Kept consistent with equals so adapters work as set or map keys.
     */
    override fun hashCode() = functionDelegate.hashCode()
}
