/*
 * Function object that returns false every time it is invoked.
 */
package com.aldevex.contacts.ui

internal object FalseProducer : () -> Boolean {
    override fun invoke(): Boolean {
        return false
    }
}
