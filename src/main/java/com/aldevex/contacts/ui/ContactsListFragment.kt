/*
 * Shows a paged, searchable and filterable contact list and connects its screen controls to a view
 * model shared across the activity. onCreateView inflates the binding first and then runs the
 * setup methods, each of which reads that binding. User input flows into the view model as search
 * text, filter flags, refresh and sync requests. Results come back through the loadingStatus map
 * and appear as snackbars. The refreshEvent and syncEvent observers drive the contact-permission
 * dialog and the authenticated refresh.
 */
package com.aldevex.contacts.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import state.ErrorState
import state.LoadingFlagStatus
import state.SuccessState
import state.toSnackbar
import com.github.florent37.runtimepermission.kotlin.PermissionException
import com.google.android.material.chip.Chip
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.analytics.AnalyticEvent
import com.aldevex.analytics.AnalyticsEvent
import com.aldevex.analytics.HsAnalytics
import com.aldevex.contacts.vm.ContactsListViewModel
import com.aldevex.security.util.MlsAuthenticationUtil
import com.aldevex.util.ktx.activityViewModels
import com.aldevex.util.ktx.attachSearchableInfo
import com.aldevex.util.ktx.shrinkOnRecyclerViewScroll
import com.aldevex.util.ktx.clearInnerMargins
import com.aldevex.util.ktx.dpToPx
import com.aldevex.util.ktx.setCloseIcon
import com.aldevex.util.ktx.tintIcons
import com.aldevex.util.loading.LoadingUIElement
import com.aldevex.util.loading.UserMessage
import app.agent.AgentContact
import app.contacts.getDisplayName
import app.databinding.ContactsListFragmentBinding
import app.databinding.DialogContactsSyncBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging.Logger
import permission.askPermissions
import ui.ItemClickHandler
import decoration.SpacingItemDecoration
import adapter.ContactsAdapter
import com.google.android.material.appbar.AppBarLayout
import java.util.UUID
import kotlin.math.roundToInt

class ContactsListFragment : Fragment() {

    /**
     * activityViewModels scopes the view model to the host activity, so it outlives this
     * fragment's view and keeps search text and filters across view recreation.
     */
    val viewModel: ContactsListViewModel by activityViewModels()
    /**
     * This is the widest left padding for the search toolbar when the app bar is fully collapsed:
     * 42 dp converted to pixels and rounded. It is computed once on first read and falls back to 0
     * if no context is attached then.
     */
    private val maxMargin by lazy { context?.let { it.dpToPx(42f).roundToInt() } ?: 0 }

    // Fades the header and slides the search container in as the app bar collapses
    private val offsetChangedListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
        appBarLayout?.let {
            // verticalOffset runs from 0 when expanded to -totalScrollRange when collapsed, so the
            // factor runs from 1 to 0. For example, a range of 200 and an offset of -50 give
            // 150/200 = 0.75, an alpha of 0.75 and a left padding of maxMargin * 0.25.
            val percentFactor = (it.totalScrollRange + verticalOffset).toFloat() / it.totalScrollRange.toFloat()
            binding.contactListContainer.alpha = percentFactor
            // Only the left padding changes; the top, right and bottom padding are passed back
            // unchanged.
            binding.searchToolbar.setPadding(
                (maxMargin * (1 - percentFactor)).roundToInt(),
                binding.searchToolbar.paddingTop,
                binding.searchToolbar.paddingRight,
                binding.searchToolbar.paddingBottom)
        }
    }

    lateinit var binding: ContactsListFragmentBinding

    private fun setupRecyclerView() {
        // In debuggable builds a long press deletes the contact at once and returns true to
        // consume the event; other builds pass no long-click handler.
        val longClick: ((View, AgentContact?) -> Boolean)? = if (BaseApplication.isDebuggable()) {
            { _, contact ->
                contact?.let { viewModel.deleteContact(it) }
                true
            }
        } else null

        // A tap does nothing unless the contact, its id and a context are all non-null. Only then
        // are both analytics events sent and the detail screen opened.
        val onClick: (View, AgentContact?) -> Unit = { _, contact ->
            contact?.let { c ->
                c.id?.let { id ->
                    context?.let { ctx ->

                        HsAnalytics.trackSegmentEvent(
                            AnalyticsEvent.withProperty(
                                eventName = "Connect Contact Detail Accessed",
                                optionName = "source", optionValue = "contact_list"))
                        HsAnalytics.trackEvent(AnalyticEvent.MLS_INTEGRATION___VIEW_CONTACT, "from contact list", null, null)

                        // The contact id goes in both the first and third argument; setupFabClick
                        // fills the same slots with null, null and a random UUID for a new
                        // contact.
                        findNavController().navigate(ContactListFragmentDirections.actionContactListFragmentToContactDetailFragment(
                            id,
                            c.getDisplayName(ctx),
                            id))
                    }
                }
            }
        }

        val adapter = ContactsAdapter(
            ItemClickHandler(onClick, onLongClick = longClick),
            viewLifecycleOwner
        )
        // PREVENT_WHEN_EMPTY makes RecyclerView hold a saved scroll position until the adapter has
        // items, so the position is not lost while paged data is still loading.
        adapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        viewModel.dataSourceFactory.observe(viewLifecycleOwner)
        // collectLatest cancels submitting an older page set when a newer one is emitted. This
        // uses the view's lifecycleScope, so it is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            viewModel.pagingFlow.collectLatest { contacts ->
                adapter.submitData(contacts)
            }
        }

        // This runs in the fragment's lifecycleScope, not the view's, so the download is not
        // cancelled when only the view is destroyed. A new download is started on every
        // onCreateView.
        lifecycleScope.launch(Dispatchers.Main) {
            viewModel.downloader.downloadContacts()
        }
        binding.extendedFab.shrinkOnRecyclerViewScroll(binding.recyclerView)
        context?.let { context ->
            val padding = R.dimen.large_padding
            binding.recyclerView.addItemDecoration(SpacingItemDecoration(
                context,
                1,
                padding,
                padding
            ))
        }
    }

    private fun setupSwipeRefreshLayout() {
        binding.swipeRefresh.run {
            setOnRefreshListener {
                // This marks "contacts_list" as loading for the swipe-refresh element before the
                // refresh starts. The loadingStatus observer in onCreateView ignores
                // LoadingFlagStatus, so this entry shows no snackbar.
                viewModel.loadingStatus.setStatus(
                    key = "contacts_list",
                    status = LoadingFlagStatus(true),
                    loadingUIElement = LoadingUIElement.SWIPE_REFRESH)

                lifecycleScope.launch(Dispatchers.Main) {
                    viewModel.downloader.refresh()
                }
            }
            setColorSchemeResources(R.color.primary_color)
            val progressOffset = context.resources.getDimensionPixelOffset(R.dimen.small_padding)
            // This moves the spinner's start position down by small_padding and leaves the end
            // position as is; false means the spinner does not scale.
            setProgressViewOffset(false, progressViewStartOffset + progressOffset, progressViewEndOffset)
        }
    }

    @SuppressLint("MissingPermission")
    private fun setupSyncButton() {
        // The observer acts only when the content is true; false or null shows no dialog.
        viewModel.refreshEvent.observe(viewLifecycleOwner) {
            if (it.content == true) {
                val dialogBinding = DialogContactsSyncBinding.inflate(layoutInflater)
                dialogBinding.lifecycleOwner = viewLifecycleOwner
                context?.let { context ->
                    MaterialAlertDialogBuilder(context)
                        .setView(dialogBinding.root)
                        .setPositiveButton(R.string.sync_contacts_positive) { _, _ ->
                            lifecycleScope.launch {
                                try {
                                    // askPermissions suspends until the user answers. Permanent
                                    // denial is checked first so it gets its own message. Either
                                    // denial writes an ErrorState under "create_contacts", which
                                    // the loadingStatus observer shows as a snackbar, and returns
                                    // before the sync starts.
                                    val result = askPermissions(this@ContactsListFragment, Manifest.permission.READ_CONTACTS)

                                    if (result.isPermanentlyDenied()) {
                                        val message = UserMessage(messageResId = R.string.sync_contacts_permissions_denied_forever_error, duration = Snackbar.LENGTH_LONG)
                                        viewModel.loadingStatus.setStatus(
                                            key = "create_contacts",
                                            status = ErrorState(message = message))
                                        return@launch
                                    }

                                    if (result.isDenied()) {
                                        val message = UserMessage(messageResId = R.string.sync_contacts_permissions_denied_error, duration = Snackbar.LENGTH_LONG)
                                        viewModel.loadingStatus.setStatus(
                                            key = "create_contacts",
                                            status = ErrorState(message = message))
                                        return@launch
                                    }

                                    // This is reached only when the result is neither permanently
                                    // denied nor denied.
                                    viewModel.beginContactSync()
                                } catch (e: PermissionException) {
                                    // The settings dialog and the exception log both sit inside
                                    // this let, so neither happens if the fragment has no context
                                    // by then.
                                    this@ContactsListFragment.context?.let {
                                        MaterialAlertDialogBuilder(it)
                                            .setTitle("Missing Permissions")
                                            .setMessage(R.string.sync_contacts_permissions_denied_forever_error)
                                            .setPositiveButton("Open Settings") { _, _ ->
                                                val intent =
                                                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                                        .setData(Uri.parse("package:" + BaseApplication.app.packageName))
                                                // ACTION_APPLICATION_DETAILS_SETTINGS with a
                                                // "package:" URI opens the system app-info screen
                                                // for this app, where the user can grant the
                                                // permission by hand.
                                                this@ContactsListFragment.context?.startActivity(intent)
                                            }
                                            .show()
                                        Logger.logException(e)
                                    }
                                }
                            }
                        }
                        .setNegativeButton(R.string.sync_contacts_negative) { dialogInterface: DialogInterface, _: Int -> dialogInterface.dismiss() }
                        .show()
                }
            }
        }
    }

    private fun setupToolbar() {
        (activity as? AppCompatActivity)?.let {
            // This happens only when the host is an AppCompatActivity; any other host skips the
            // action bar setup without an error.
            it.setSupportActionBar(binding.toolbar)
            it.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        // onDestroyView removes this listener again.
        binding.appBarLayout.addOnOffsetChangedListener(offsetChangedListener)

        binding.search.run {
            attachSearchableInfo(activity)
            setCloseIcon(R.drawable.ic_cancel_black_24dp)
            tintIcons(R.color.color_control_secondary)
            clearInnerMargins()
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String?): Boolean {
                    // Every text change, including clearing the field, is written to searchQuery;
                    // returning true marks the change as handled.
                    viewModel.searchQuery.value = newText
                    return true
                }

                // Returning false lets SearchView perform its default submit action.
                override fun onQueryTextSubmit(query: String?): Boolean {return false}
            })
        }

        binding.filters.run {
            viewModel.filterGroups.observe(viewLifecycleOwner) {
                // Only the first filter group's filters become chips. Each chip starts from
                // filter.checked and writes toggles back to it.
                it?.firstOrNull()?.run {
                    filters.forEach { filter ->
                        Chip(context, null, R.style.Style_Chip_Choice)
                        Chip(binding.filterScroll.context, null, R.attr.chipStyle).run {
                            text = getString(filter.titleRes)
                            filter.checked.value?.let { isChecked = it }
                            setOnCheckedChangeListener { _, isChecked ->
                                filter.checked.value = isChecked
                            }
                            // Chip is not a ViewGroup, so addView resolves to binding.filters, the
                            // receiver of the outer run, and the chip is appended to the filter
                            // row.
                            addView(this)
                        }
                    }
                }
            }
        }

        // The sync dialog observer is registered here, as part of toolbar setup.
        setupSyncButton()
    }

    private fun setupFabClick() {
        binding.extendedFab.run {
            setOnClickListener {
                // The add button opens the detail screen with no id or name and a fresh random
                // UUID, each time it is pressed.
                findNavController().navigate(
                    ContactListFragmentDirections.actionContactListFragmentToContactDetailFragment(
                        null,
                        null,
                        UUID.randomUUID().toString()))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ContactsListFragmentBinding.inflate(inflater, container, false)
        // Setting the lifecycle owner lets LiveData expressions in the layout update while the
        // view is alive.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setViewModel(viewModel)

        // These calls run after the binding is assigned because every setup method dereferences
        // the lateinit binding.
        setupToolbar()
        setupRecyclerView()
        setupSwipeRefreshLayout()
        setupFabClick()

        // Every key in the map is handled on each emission. SuccessState shows a count snackbar
        // only for "create_contacts" when its data is a List; for example, 12 synced contacts give
        // the parameter "12". ErrorState shows its message for any key.
        viewModel.loadingStatus.observe(viewLifecycleOwner) { statusMap ->
            statusMap.forEach { (key, eventStatus) ->
                eventStatus.content?.let { status ->
                    when (status) {
                        is LoadingFlagStatus -> Unit
                        is SuccessState -> {
                            if (key == "create_contacts")
                                (status.data as? List<*>)?.size?.let { count ->
                                val message = UserMessage(messageResId = R.string.sync_contacts_success_message, params = listOf(count.toString()))
                                message.toSnackbar(binding.root)?.show()
                            }
                        }
                        is ErrorState -> {
                            status.message?.let { message ->
                                message.toSnackbar(binding.root)?.show()
                            }
                        }
                    }
                }
            }
        }

        // A true syncEvent first runs the suspending MLS authentication check, which is given
        // childFragmentManager. The download refresh runs only if that check returns true.
        viewModel.syncEvent.observe(viewLifecycleOwner) {
            if (it.content == true) {
                lifecycleScope.launch(Dispatchers.Main) {
                    context?.let { ctx ->
                        val authenticated = MlsAuthenticationUtil.checkMLSAuthentication(
                            ctx,
                            childFragmentManager)
                        if (authenticated) {
                            viewModel.downloader.refresh()
                        }
                    }
                }
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the listener stops the app bar, which can outlive this view, from calling into
        // a binding whose view has been destroyed.
        binding.appBarLayout.removeOnOffsetChangedListener(offsetChangedListener)
    }
}
