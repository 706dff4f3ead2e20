package com.aldevex.contacts.ui

import androidx.fragment.app.Fragment

/**
 * Supplies the fragment that owns the view model.
 */
class InviteToAppFragment(
        private val fragment: Fragment
) : () -> Fragment {

    /**
     * Always returns the same fragment given at construction.
     */
    override fun invoke(): Fragment = fragment
}
