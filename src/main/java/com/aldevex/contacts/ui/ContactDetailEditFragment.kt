/*
 * Shows an editable form for one contact and saves it through a view model kept at activity scope.
 * The view model is stored under vmKey, so any fragment opened with the same key reuses the same
 * instance and its unsaved edits. Once the view model reports the contact ready, the form is built
 * from its live data. Saving runs from the toolbar action or from the exit dialog. Back and up
 * both go through confirmExit, so unsaved changes are never dropped without a prompt.
 */
package com.aldevex.contacts.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.components.ComponentSectionHeaderModel
import app.components.ComponentTextEditOutlinedBoxModel
import app.components.HeaderItem
import app.components.TextEditItem
import app.databinding.ContactDetailEditBinding
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.contacts.vm.ContactDetailViewModel
import com.aldevex.contacts.vm.ContactDetailViewModelFactory
import com.aldevex.util.ktx.activityViewModels
import com.apollographql.apollo3.ApolloClient
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import dev.jaldalix.ktx.mutableLiveDataOf
import event.EventObserver
import javax.inject.Inject
import state.ErrorState
import state.LoadingStatus
import state.SuccessState
import state.toSnackbar

/**
 * Edits a contact's names, email addresses and phone numbers; shares the detail screen's view
 * model (same vmKey), so a save shows on the detail screen as well.
 */
open class ContactDetailEditFragment : Fragment() {

    private val args by navArgs<ContactDetailEditFragmentArgs>()

    /**
     * The factory runs only when no view model exists yet under vmKey. It is given contactId as
     * its key, or vmKey when contactId is null.
     */
    open val viewModel: ContactDetailViewModel by activityViewModels(
        {
            ContactDetailViewModelFactory(
                BaseApplication.getInstance(),
                args.contactId,
                args.name,
                args.contactId ?: args.vmKey,
            )
        },
        { args.vmKey }
    )

    @Inject
    lateinit var apolloClient: ApolloClient

    lateinit var binding: ContactDetailEditBinding

    init {
        // Fields are injected at construction, before any lifecycle callback runs.
        BaseApplication.getInstance().appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ContactDetailEditBinding.inflate(inflater, container, false)
        // Without a lifecycle owner, the binding cannot observe the view model's live data.
        binding.lifecycleOwner = this
        binding.setViewModel(viewModel)

        (activity as? AppCompatActivity)?.apply {
            setSupportActionBar(binding.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        binding.toolbar.setNavigationOnClickListener { confirmExit() }
        // Because the back callback is tied to the view lifecycle, it is removed along with the
        // view and cannot fire for a destroyed form.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { confirmExit() }
        // Without this call the menu callbacks below are never invoked, and the save action does
        // not appear.
        setHasOptionsMenu(true)

        // Each ready signal rebuilds the whole list of models. Rows are matched by their ids, so
        // unchanged rows keep their place.
        viewModel.contactReadyForView.observe(viewLifecycleOwner) { buildRecyclerView() }
        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.add(Menu.NONE, R.id.btn_save, Menu.NONE, R.string.save)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.btn_save -> {
                saveContact()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun buildRecyclerView() {
        // Building stops once the fragment is detached, because getString needs a context.
        if (context == null) return
        binding.recyclerView.withModels {
            add(ComponentTextEditOutlinedBoxModel().apply {
                id("first_name")
                setHandler(TextEditItem(text = viewModel.primaryEmail, hint = mutableLiveDataOf(getString(R.string.first_name))))
                setLifecycleOwner(viewLifecycleOwner)
            })
            add(ComponentTextEditOutlinedBoxModel().apply {
                id("last_name")
                setHandler(TextEditItem(text = viewModel.primaryPhone, hint = mutableLiveDataOf(getString(R.string.last_name))))
                setLifecycleOwner(viewLifecycleOwner)
            })

            add(ComponentSectionHeaderModel().apply {
                id("email_header")
                setHandler(HeaderItem(mutableLiveDataOf(getString(R.string.contacts_detail_email_header))))
                setLifecycleOwner(viewLifecycleOwner)
            })
            // Rows are keyed by position, for example email 0 and email 1. A null list adds no
            // rows under the header.
            viewModel.emailItems.value?.forEachIndexed { index, entry ->
                add(ComponentTextEditOutlinedBoxModel().apply {
                    id("email", index.toLong())
                    setHandler(TextEditItem(text = entry.email))
                    setLifecycleOwner(viewLifecycleOwner)
                })
            }

            add(ComponentSectionHeaderModel().apply {
                id("phone_header")
                setHandler(HeaderItem(mutableLiveDataOf(getString(R.string.contacts_detail_phone_header))))
                setLifecycleOwner(viewLifecycleOwner)
            })
            viewModel.phoneEntries.value?.forEachIndexed { index, entry ->
                add(ComponentTextEditOutlinedBoxModel().apply {
                    id("phone", index.toLong())
                    setHandler(TextEditItem(text = entry.phoneNumber))
                    setLifecycleOwner(viewLifecycleOwner)
                })
            }
        }
    }

    /**
     * Saves the edits (to the MLS as well where the contact can go there) and leaves the screen
     * once the save succeeded; a failure is shown and the screen stays open. A contact needs a
     * first or last name (the primary fields): without one nothing is saved.
     */
    fun saveContact() {
        // isNullOrBlank treats null and whitespace-only text the same way, so "  " in both fields
        // stops the save.
        if (viewModel.primaryEmail.value.isNullOrBlank() && viewModel.primaryPhone.value.isNullOrBlank()) {
            Snackbar.make(binding.root, R.string.contacts_detail_name_required, Snackbar.LENGTH_LONG).show()
            return
        }
        // The flag is true only when mlsEnabled holds exactly true; null counts as false. On
        // success the screen pops back, an error without a message shows nothing, and other
        // statuses are ignored.
        viewModel.saveContact(viewModel.mlsEnabled.value == true)
            .observe(viewLifecycleOwner, EventObserver<LoadingStatus> { status ->
                when (status) {
                    is SuccessState -> findNavController().popBackStack()
                    is ErrorState -> status.message?.toSnackbar(binding.root)?.show()
                }
            })
    }

    /**
     * Leaves at once when nothing was changed, otherwise asks whether to save the changes first.
     */
    open fun confirmExit() {
        // popBackStack navigates directly rather than through the back dispatcher, so leaving does
        // not loop back into this callback.
        if (!viewModel.getHasUnsavedChanges()) {
            findNavController().popBackStack()
            return
        }
        // Without a context no dialog can be built, so the call does nothing and the screen stays.
        // Choosing save leaves the screen only if the save succeeds.
        context?.let {
            MaterialAlertDialogBuilder(it)
                .setMessage(R.string.contacts_detail_changes_not_saved_dialog_message)
                .setPositiveButton(R.string.contacts_detail_changes_not_saved_dialog_positive) { _, _ -> saveContact() }
                .setNegativeButton(R.string.contacts_detail_changes_not_saved_dialog_negative) { _, _ -> findNavController().popBackStack() }
                .show()
        }
    }
}
