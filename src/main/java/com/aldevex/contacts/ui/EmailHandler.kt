/*
 * Stateless callback that passes a tapped email address and the view's context to
 * EmailValidator.sendEmail.
 */
package com.aldevex.contacts.ui

import android.view.View
import com.aldevex.util.EmailValidator

private object EmailHandler : (View, String) -> Unit {
    override operator fun invoke(view: View, email: String) {
        EmailValidator.sendEmail(view.context, email)
    }
}
