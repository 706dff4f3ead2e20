/*
 * Click callback that asks the contact detail fragment's view model to add the bound contact, with
 * true as the second argument.
 */
package com.aldevex.contacts.ui

import android.view.View
import app.agent.AgentContactDetail
import app.components.ButtonItem

private class AddContactHandler(val fragment: ContactDetailFragment, val contact: AgentContactDetail) :
        (View, ButtonItem) -> Unit {
    override operator fun invoke(v: View, item: ButtonItem) {
        fragment.viewModel.addContact(contact, true)
    }
}
