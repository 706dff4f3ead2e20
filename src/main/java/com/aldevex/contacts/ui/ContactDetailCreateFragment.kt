/*
 * Reuses the contact edit screen to create a contact, with a view model held by the activity under
 * the navigation argument vmKey. confirmExit decides how leaving works. If no email, phone or
 * updating source was entered, it pops straight back to the contact list. Otherwise it asks
 * whether to keep the changes: the positive button saves and the negative one returns to the list
 * without saving.
 */
package com.aldevex.contacts.ui

import android.content.DialogInterface
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.contacts.vm.ContactDetailViewModel
import com.aldevex.contacts.vm.ContactDetailViewModelFactory
import com.aldevex.util.ktx.activityViewModels
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ContactDetailCreateFragment: ContactDetailEditFragment() {
    private val createArgs: ContactDetailCreateFragmentArgs by navArgs()
    /**
     * Using vmKey as both the factory argument and the key means screens in this activity that use
     * the same key share one instance.
     */
    override val viewModel: ContactDetailViewModel by activityViewModels<ContactDetailViewModel>(
        factoryProducer = {
            ContactDetailViewModelFactory(
                BaseApplication.getInstance(),
                null,
                null,
                createArgs.vmKey
            )
        },
        keyProducer = { createArgs.vmKey }
    )

    /**
     * The dialog and button index are not used; saveContact does the work.
     */
    private fun onPositiveClick(dialog: DialogInterface, which: Int) {
        saveContact()
    }

    private fun onNegativeClick(dialog: DialogInterface, which: Int) {
        // Passing false keeps contactListFragment on the back stack, so the list is shown and
        // every screen above it is removed.
        findNavController().popBackStack(R.id.contactListFragment, false)
    }

    /**
     * Nothing entered in any field means leaving silently.
     */
    override fun confirmExit() {
        // nothing entered in any field: leave without asking
        if (viewModel.primaryEmail.value.isNullOrBlank() &&
                viewModel.primaryPhone.value.isNullOrBlank() &&
                viewModel.emailItems.value?.any { !it.email.value.isNullOrBlank() } != true &&
                viewModel.phoneEntries.value?.any { !it.phoneNumber.value.isNullOrBlank() } != true &&
                viewModel.updatingSource.value.isNullOrBlank()) {
            findNavController().popBackStack(R.id.contactListFragment, false)
            return
        }

        // only ask if any info was edited
        val hasEdited = !viewModel.primaryEmail.value.isNullOrBlank() ||
                !viewModel.primaryPhone.value.isNullOrBlank() ||
                viewModel.emailItems.value?.any { !it.email.value.isNullOrBlank() } == true ||
                viewModel.phoneEntries.value?.any { !it.phoneNumber.value.isNullOrBlank() } == true ||
                !viewModel.updatingSource.value.isNullOrBlank()
        if (!hasEdited) {
            return
        }

        // With no context, as when the fragment is detached, no dialog is shown and the screen
        // stays put.
        context?.let {
            MaterialAlertDialogBuilder(it)
                .setMessage(R.string.contacts_detail_changes_not_saved_dialog_message)
                .setPositiveButton(R.string.contacts_detail_changes_not_saved_dialog_positive,) { dialog, which ->
                    onPositiveClick(dialog, which)
                }
                .setNegativeButton(R.string.contacts_detail_changes_not_saved_dialog_negative,) { dialog, which ->
                    onNegativeClick(dialog, which)
                }
                .show()
        }
    }
}
