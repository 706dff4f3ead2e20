package com.aldevex.contacts.ui

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Supplies the navigation arguments of a fragment.
 */
class NavArgsBundleProvider(
    private val navArgsFragment: Fragment
) : () -> Bundle {

    /**
     * Return navArgsFragment.arguments or throw IllegalStateException
     */
    override operator fun invoke(): Bundle {
        // Fails fast when the fragment was created without arguments instead of returning an empty
        // bundle.
        return navArgsFragment.arguments
            ?: throw IllegalStateException(
                "Fragment $navArgsFragment has null arguments"
            )
    }
}
