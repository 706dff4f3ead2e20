package com.aldevex.contacts.ui

import androidx.navigation.ui.AppBarConfiguration
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapts a Kotlin function to the [AppBarConfiguration.OnNavigateUpListener] callback; two adapters are equal when they wrap
 * the same function.
 */
class BooleanSupplierAdapter(private val supplier: () -> Boolean) : AppBarConfiguration.OnNavigateUpListener, FunctionAdapter {

    override fun onNavigateUp(): Boolean {
        return supplier()
    }

    override fun getFunctionDelegate(): kotlin.Function<*> = supplier

    override fun equals(other: Any?): Boolean {
        // Equality depends only on the wrapped function, so adapters around the same lambda
        // compare equal even across adapter classes.
        return (other is AppBarConfiguration.OnNavigateUpListener &&
                other is FunctionAdapter &&
                functionDelegate == other.functionDelegate)
    }

    /**
     * Hash matches equals by using the same wrapped function.
     */
    override fun hashCode() = functionDelegate.hashCode()
}
