/*
 * Combines a contact with its phone and email lists, and passes the contact through only when both
 * lists are non-null.
 */
package com.aldevex.contacts.vm

import androidx.databinding.ObservableList
import app.agent.AgentContactDetail

private object ContactReadyForView: Function3<AgentContactDetail?, ObservableList<ContactDetailViewModel.PhoneNumber>?, ObservableList<ContactDetailViewModel.Email>?, AgentContactDetail?> {
    override operator fun invoke(cd: AgentContactDetail?, phones: ObservableList<ContactDetailViewModel.PhoneNumber>?, emails: ObservableList<ContactDetailViewModel.Email>?): AgentContactDetail? {
        // Null until the contact, its phones and its emails are all available
        return cd.takeUnless {
            // A null contact stays null whatever the lists are. Empty lists still count as
            // available; only null lists block the contact.
            phones == null || emails == null
        }
    }
}
