package com.aldevex.contacts.ui

import androidx.navigation.ui.AppBarConfiguration
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapts a Kotlin function to the [AppBarConfiguration.OnNavigateUpListener] callback; two adapters are equal when they wrap
 * the same function.
 */
class SecondBooleanSupplierAdapter(
    private val supplier: () -> Boolean
) : AppBarConfiguration.OnNavigateUpListener, FunctionAdapter {

    override fun onNavigateUp(): Boolean {
        return supplier()
    }

    override fun getFunctionDelegate(): kotlin.Function<*> = supplier

    override fun equals(other: Any?): Boolean {
        // Any AppBarConfiguration.OnNavigateUpListener that is also a FunctionAdapter with the same delegate counts as equal,
        // including BooleanSupplierAdapter.
        return (other is AppBarConfiguration.OnNavigateUpListener &&
                other is FunctionAdapter &&
                functionDelegate == other.functionDelegate)
    }

    /**
     * Kept consistent with equals so adapters work as set or map keys.
     */
    override fun hashCode() = functionDelegate.hashCode()
}
