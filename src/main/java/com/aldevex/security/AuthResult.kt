/*
 * Every callback has an empty default, so an implementer overrides only the outcomes it handles.
 */
package com.aldevex.security

/**
 * Receives the outcome of an authentication prompt (PIN, fingerprint or MLS login).
 */
interface AuthResult {

    fun onSucceeded() {}

    fun onCancelled() {}

    fun onFailed() {}

    /** The user chose to sign in with the password instead of the fingerprint. */
    fun onPasswordRequested() {}
}
