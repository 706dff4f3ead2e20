/*
 * Callback that hands back a sign-in token, which may be null.
 */
package com.aldevex.fragments

interface SignInListener {
    fun onSsoTokenReceived(token: String?)
}
