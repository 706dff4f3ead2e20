/*
 * Shows one contact's detail screen and opens the actions it offers: email, dial, chat, an SMS app
 * invite and saving the contact to MLS. The activity-scoped ContactDetailViewModel is keyed by the
 * navigation argument vmKey and is passed on to the create and edit screens. Contact, message and
 * loading LiveData feed observers that rebuild the whole recycler list from the view model's
 * current state each time. Invite and message events open an invite dialog or a chat activity. The
 * invite dialog's SMS button builds a ChatParticipant from the contact and starts the chat
 * activity through the host activity.
 */
package com.aldevex.contacts.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import coil.imageLoader
import coil.request.ImageRequest
import coil.target.Target
import com.apollographql.apollo3.ApolloClient
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.activities.ChatContainerActivity
import com.aldevex.activities.ChatContainerTabletActivity
import com.aldevex.analytics.AnalyticEvent
import com.aldevex.analytics.AnalyticsEvent
import com.aldevex.analytics.HsAnalytics
import com.aldevex.chat.models.ChatConversation
import com.aldevex.chat.models.ChatParticipant
import com.aldevex.contacts.vm.ContactDetailViewModel
import com.aldevex.contacts.vm.ContactDetailViewModelFactory
import com.aldevex.contacts.vm.InviteToAppViewModel
import com.aldevex.security.util.MlsAuthenticationUtil
import com.aldevex.util.AgentContactFormatter
import com.aldevex.util.ktx.activityViewModels
import com.aldevex.util.ktx.shrinkOnRecyclerViewScroll
import com.aldevex.util.loading.LoadingStatusMap
import app.components.ButtonItem
import app.components.ComponentButtonOutlinedModel
import app.components.ComponentSectionHeaderModel
import app.components.ComponentTextCountModel
import app.components.ComponentTextEditOutlinedBoxModel
import app.components.ComponentTextIconModel
import app.components.ComponentTextModel
import app.components.HeaderItem
import app.components.Icon
import app.components.TextCountItem
import app.components.TextEditItem
import app.components.TextIconItem
import app.brand.FeatureFlags
import app.contacts.hasMlsSource
import app.contacts.isHidden
import app.contacts.isHomeSpotter
import app.contacts.isMls
import app.contacts.isFavorites
import app.agent.AgentContactDetail
import app.databinding.ContactDetailBinding
import app.databinding.InviteToAppDialogBinding
import dev.jaldalix.ktx.mutableLiveDataOf
import event.EventObserver
import ui.ItemClickHandler
import invite.InviteEvent
import java.util.Locale
import javax.inject.Inject
import kotlin.random.Random
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import state.ErrorState
import state.toSnackbar
import messages.ComponentMessageModel
import items.ContactItem
import timber.log.Timber

class ContactDetailFragment : Fragment() {

    /**
     * Read lazily from the fragment arguments. contactId may be null, which sends the user to the
     * create screen in onCreate, while vmKey is always passed on to the next screen.
     */
    private val args by navArgs<ContactDetailFragmentArgs>()

    /**
     * Scoped to the activity, not the fragment, with args.vmKey returned by the second lambda. The
     * factory's last argument falls back to vmKey when contactId is null, so a new contact still
     * gets a key.
     */
    val viewModel: ContactDetailViewModel by activityViewModels(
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

    /**
     * Set in onCreateView and read later by offsetListener and buildRecyclerView, so neither may
     * run before the view exists.
     */
    lateinit var binding: ContactDetailBinding

    /**
     * Filled by the injection in the init block, so it is set as soon as the fragment is
     * constructed, before any lifecycle callback.
     */
    @Inject
    lateinit var client: ApolloClient

    init {
        BaseApplication.getInstance().appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no contactId there is nothing to show, so this jumps to the create screen at once
        // and passes vmKey along. onCreateView still runs for this fragment afterwards.
        if (args.contactId == null) {
            findNavController().navigate(ContactDetailFragmentDirections.actionContactDetailFragmentToContactDetailCreateFragment(args.vmKey))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ContactDetailBinding.inflate(inflater, container, false)
        // Bound LiveData expressions follow the view's lifecycle, not the fragment's, so they stop
        // updating when the view is destroyed even if the fragment stays in the back stack.
        binding.lifecycleOwner = viewLifecycleOwner

        binding.setViewModel(viewModel)

        // setupToolbar attaches offsetListener to the app bar. onDestroyView removes it again, so
        // each created view pairs one add with one remove.
        setupToolbar()
        observeViewModel()
        setHasOptionsMenu(true)

        return binding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_contact_detail, menu)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // offsetListener writes to binding.motionLayout. Leaving it attached to a destroyed view's
        // app bar would keep firing it against a binding that was replaced by the next
        // onCreateView.
        binding.appBar.removeOnOffsetChangedListener(offsetListener)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Passes the same vmKey, so the edit screen can reach this activity-scoped view
            // model's state. Returning true marks the menu item as handled.
            R.id.btn_edit -> {
                findNavController().navigate(
                    ContactDetailFragmentDirections.actionContactDetailFragmentToContactDetailEditFragment(
                        args.contactId,
                        args.name,
                        args.vmKey
                    )
                )
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both observers are tied to the view lifecycle, so events raised while the view is gone
        // are not handled here.
        viewModel.inviteEvents.observe(viewLifecycleOwner, EventObserver<Boolean> { onInviteRequested() })
        viewModel.messageEvents.observe(viewLifecycleOwner, EventObserver<ChatConversation> { startChat(it) })

        // The LiveData values are read once, at view creation. The MLS authentication check runs
        // only when a primary email is known, no primary phone is known and the feature flag is
        // on.
        if (viewModel.primaryEmail.value != null && viewModel.primaryPhone.value == null && FeatureFlags.isEnabled()) {
            lifecycleScope.launch {
                context?.let {
                    MlsAuthenticationUtil.checkMLSAuthentication(it, childFragmentManager)
                }
            }
        }
    }

    /**
     * Records both analytics events first. It then opens the chat screen for the given
     * conversation, picking the tablet container when BaseApplication.isTablet() is true.
     */
    private fun startChat(conversation: ChatConversation) {
        HsAnalytics.trackSegmentEvent(AnalyticsEvent.ofName("Connect Contact Messaged from Contact Detail"))
        HsAnalytics.trackEvent(AnalyticEvent.MLS_INTEGRATION___CONTACT_MESSAGE, null, null, null)

        val chatIntent =
            if (BaseApplication.isTablet())
                Intent(context, ChatContainerTabletActivity::class.java)
            else
                Intent(context, ChatContainerActivity::class.java)

        // Passes the conversation id and false through ChatContainerActivity.createExtras, which
        // both containers receive.
        chatIntent.putExtras(ChatContainerActivity.createExtras(conversation.id, false))

        startActivity(chatIntent)
    }

    /**
     * Builds the invite dialog around a fragment-scoped InviteToAppViewModel. It loads the avatar
     * as the dialog icon in the background, closes the dialog on the view model's finish event and
     * sends the SMS path to onInviteSmsClicked.
     */
    private fun onInviteRequested() {
        HsAnalytics.trackSegmentEvent(AnalyticsEvent.ofName("Connect Contact Invited from Contact Detail"))
        HsAnalytics.trackEvent(AnalyticEvent.MLS_INTEGRATION___CONTACT_INVITE, null, null, null)

        val inviteDialog = InviteToAppDialogBinding.inflate(layoutInflater)

        // viewModels() scopes this to the fragment, so every invite while the fragment lives
        // reuses the same instance and its state.
        val inviteToAppVM: InviteToAppViewModel by viewModels()

        // Copies the invite view model's current contact into the process-wide companion field
        // when the dialog opens. Later changes to that LiveData do not update it.
        inviteContact = inviteToAppVM.contact.value

        inviteDialog.lifecycleOwner = viewLifecycleOwner
        inviteDialog.setViewModel(inviteToAppVM)

        // Returns after the binding is inflated when the fragment is detached. In that case no
        // dialog is built and no observer is added.
        val context = context ?: return

        val alertDialog = MaterialAlertDialogBuilder(context)
            .setView(inviteDialog.root)
            .setPositiveButton(R.string.invite_to_app_share_sms) { _, _ ->
                onInviteSmsClicked(inviteToAppVM)
            }
            .create()

        // Loads the avatar into the dialog icon when one is available
        GlobalScope.launch {
            // Checked again inside the coroutine, because the fragment may have been detached
            // after the launch.
            val context = this@ContactDetailFragment.context ?: return@launch
            val builder = ImageRequest.Builder(context)
            // Leaves the dialog without an icon when the URL is null or blank.
            val avatarUrl = inviteToAppVM.avatarUrl?.takeUnless { it.isBlank() } ?: return@launch
            val request = builder
                .data(avatarUrl)
                .target(object : Target {
                    override fun onSuccess(result: Drawable) {
                        // The icon is set only on success. A failed load leaves the dialog as it
                        // is.
                        alertDialog.setIcon(result)
                    }
                })
                .build()

            // Checked once more before enqueueing. The request is queued on the context's image
            // loader and reaches the dialog through the Target.
            val imageContext = this@ContactDetailFragment.context ?: return@launch

            imageContext.imageLoader.enqueue(request)
        }

        // Each call adds a new dialog. Clearing the old observers first means a finish event
        // dismisses only the latest dialog, not every one ever opened.
        inviteToAppVM.finishEvent.removeObservers(viewLifecycleOwner)
        inviteToAppVM.finishEvent.observe(viewLifecycleOwner, EventObserver { alertDialog.dismiss() })

        alertDialog.show()
    }

    /**
     * Builds the intent that opens the chat container in share-this-app mode. When the contact
     * exists, it adds a participant made from that contact. Without a contact, the activity still
     * starts, but with no participant extra.
     */
    private fun onInviteSmsClicked(inviteToAppVM: InviteToAppViewModel) {
        val intent = Intent(activity, ChatContainerActivity::class.java)
        intent.putExtra("isShareThisApp", true)
        intent.putExtra("shareAppSource", "contact_list")

        viewModel.contact.value?.let { contact ->
            inviteToAppVM.onTriggerEvent(InviteEvent.SetContact(contact))

            // The participant's name comes from AgentContactFormatter.getFullName, and only the
            // first non-null phone entry is used.
            val participant = ChatParticipant.newInstance()
            participant.setName(AgentContactFormatter.getFullName(contact))
            val phone = contact.contactPhoneNumbers?.filterNotNull()?.firstOrNull()
            phone?.let {
                // The region comes from the SIM, upper-cased, for example "us" to "US". Without
                // telephony it is null, and a number without a leading + then fails to parse, so
                // the raw text is used instead.
                val manager = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                val country = manager?.simCountryIso?.uppercase(Locale.getDefault())
                val number =
                    try {
                        val phoneUtil = PhoneNumberUtil.getInstance()
                        // With region "US", "4155550123" formats in the NATIONAL style as "(415)
                        // 555-0123". Any parse failure falls back to the stored string.
                        val parsed = phoneUtil.parse(it.phoneNumber, country)
                        phoneUtil.format(parsed, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
                    } catch (e: Exception) {
                        it.phoneNumber
                    }
                // The phone is added only when the entry has a fieldName, but the SMS invite flag
                // is set whenever a phone entry exists.
                it.fieldName?.let { type -> participant.addPhoneNumber(type, number) }
                participant.setInvitedBySms(true)
            }

            // An empty email on the invite view model's contact, or no contact at all, uses
            // viewModel.participantEmail(). Any other value, null included, goes through
            // AgentContactFormatter.format.
            inviteToAppVM.contact.value?.let {
                val email = it.email
                if (email == "")
                    participant.setEmail(viewModel.participantEmail())
                else
                    participant.setEmail(AgentContactFormatter.format(it))
            } ?: run {
                participant.setEmail(viewModel.participantEmail())
            }

            intent.putExtra("shareThisAppParticipant", participant)
        }

        // Started on the host activity with request code 101, so the result goes to the activity's
        // onActivityResult, not to this fragment. Nothing starts when the fragment is detached.
        activity?.startActivityForResult(intent, 101)
    }

    /**
     * offset runs from 0 (fully expanded) down to -totalScrollRange (fully collapsed), so ratio
     * runs from 0 to 1. For example, a range of 200 and an offset of -50 give a motion progress of
     * 0.25.
     */
    private val offsetListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, offset ->
        if (appBarLayout != null) {
            val ratio = -offset.toFloat() / appBarLayout.totalScrollRange

            binding.motionLayout.progress = ratio
        }
    }

    /**
     * Makes the binding's toolbar the activity's action bar only when the host is an
     * AppCompatActivity. The offset listener is attached either way.
     */
    private fun setupToolbar() {
        (activity as? AppCompatActivity)?.apply {
            setSupportActionBar(binding.toolbar)

            // Nav Controller and Top Level Destinations
            try {
                // Building the configuration from the graph treats its start destination as top
                // level. The trailing lambda is the fallback for navigate-up and returns true.
                NavigationUI.setupWithNavController(
                    binding.toolbar,
                    findNavController(),
                    AppBarConfiguration(findNavController().graph) { true }
                )
            } catch (e: IllegalStateException) {
                // findNavController throws IllegalStateException when no NavController is found.
                // The error is only logged, and the toolbar stays without navigation wiring.
                Timber.e(e)
            }
        }

        binding.appBar.addOnOffsetChangedListener(offsetListener)
    }

    @SuppressLint("DefaultLocale")
    private fun observeViewModel() {
        // Ties the fab's shrinking to the recycler view's scrolling.
        binding.fab.shrinkOnRecyclerViewScroll(binding.recyclerView)
        // Contact updates and message updates both rebuild the whole list from the current view
        // model state; a contact comes once its phone and email entries are built for it.
        viewModel.contactReadyForView.observe(viewLifecycleOwner, ::onContactChanged)
        viewModel.messageItems.observe(viewLifecycleOwner, ::onContactListChanged)
        // Each change is passed to showLoadingMessages, which shows only error states.
        viewModel.loadingStatus.observe(viewLifecycleOwner, ::showLoadingMessages)
    }

    /**
     * A null contact leaves the current list in place.
     */
    private fun onContactChanged(contact: AgentContactDetail?) {
        contact ?: return
        buildRecyclerView(contact)
    }

    /**
     * The list argument is ignored. The rebuild reads viewModel.contact, not contactReadyForView,
     * and does nothing until a contact is loaded.
     */
    private fun onContactListChanged(list: List<ContactItem>?) {
        val contact = viewModel.contact.value ?: return

        buildRecyclerView(contact)
    }

    /**
     * Rebuilds every row in this order: emails, phones, messages, notes, app activity, MLS
     * listings, saved searches, MLS searches and the MLS button. The guards skip the rebuild when
     * detached or when no view lifecycle owner exists, for example between onDestroyView and the
     * next view.
     */
    private fun buildRecyclerView(contact: AgentContactDetail) {
        if (context == null) return
        val owner = viewLifecycleOwnerLiveData.value ?: return

        binding.recyclerView.withModels {
            // Adds one count row for a collection. A null collection, or one with null listings,
            // shows "0".
            fun makeAppActivityItem(nameRes: Int, collection: AgentContactDetail.SavedListing?) {
                val name = getString(nameRes)
                add(ComponentTextCountModel().apply {
                    // A new random id on every rebuild, so these rows never keep the id they had
                    // on the previous rebuild, unlike rows with fixed ids.
                    id(Random.nextLong())
                    setHandler(TextCountItem(mutableLiveDataOf(name), mutableLiveDataOf(collection?.listings?.size?.toString() ?: "0")))
                    setClickListener(ItemClickHandler<TextCountItem>(AppActivityItemHandler(this@ContactDetailFragment, collection, name)))
                    setLifecycleOwner(owner)
                })
            }

            // Emails

            val emails = viewModel.emailItems.value?.map { it.contactEmailAddress }
            // Blank and null addresses are dropped. The header is added only when at least one
            // address remains.
            val emailsNotEmpty = emails?.filter { !it.emailAddress.isNullOrBlank() }

            if (emailsNotEmpty?.isNotEmpty() == true) {
                add(ComponentSectionHeaderModel().apply {
                    id("email_header")
                    setHandler(HeaderItem(mutableLiveDataOf(getString(R.string.contacts_detail_email_header))))
                    setLifecycleOwner(owner)
                })

                // One handler is shared by every email row, and it opens a mailto: intent with the
                // email value it receives.
                val emailHandler = ItemClickHandler<String>({ view, email ->
                    view.context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")))
                })

                for (email in emailsNotEmpty) {
                    add(ComponentTextModel().apply {
                        // The email's own id keeps each row's id the same across rebuilds.
                        id(email.id)
                        setTextSource(mutableLiveDataOf(email.emailAddress))
                        setHandler(emailHandler)
                        setLifecycleOwner(owner)
                    })
                }
            }

            // Phones

            val phones = viewModel.phoneEntryStates.value?.map { it.contactPhoneNumber }
            // Same rule as the emails: blank numbers are dropped, and with none left the phone
            // section is skipped entirely.
            val phonesNotNull = phones?.filter { !it.phoneNumber.isNullOrBlank() }

            if (phonesNotNull?.isNotEmpty() == true) {
                add(ComponentSectionHeaderModel().apply {
                    id("phone_header")
                    setHandler(HeaderItem(mutableLiveDataOf(getString(R.string.contacts_detail_phone_header))))
                    setLifecycleOwner(owner)
                })

                // One handler is shared by every phone row, and it opens the dialer with a tel:
                // URI built from the string it receives.
                val phoneHandler = ItemClickHandler<String>({ view, phone ->
                    view.context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
                })

                for (phone in phonesNotNull) {
                    add(ComponentTextModel().apply {
                        id(phone.id)
                        // The SIM region is looked up again for each row, and the number is
                        // formatted NATIONAL with the raw number as fallback, the same as in
                        // onInviteSmsClicked.
                        val manager = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                        val country = manager?.simCountryIso?.uppercase(Locale.getDefault())
                        val number = try {
                            val phoneUtil = PhoneNumberUtil.getInstance()
                            val parsed = phoneUtil.parse(phone.phoneNumber, country)
                            phoneUtil.format(parsed, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
                        } catch (e: Exception) {
                            phone.phoneNumber
                        }
                        setTextSource(mutableLiveDataOf(number))
                        setHandler(phoneHandler)
                        setLifecycleOwner(owner)
                    })
                }
            }

            // Messages

            val messages = viewModel.messageItems.value

            // The section needs both at least one message and a loaded conversation. When the
            // conversation is still null, the messages are not shown at all.
            if (!messages.isNullOrEmpty()) {
                val conversation = viewModel.conversation.value

                if (conversation != null) {
                    add(ComponentSectionHeaderModel().apply {
                        id("messages_header")
                        setHandler(HeaderItem(mutableLiveDataOf(getString(R.string.contacts_detail_messages_header))))
                        setLifecycleOwner(owner)
                    })

                    // Every message row opens the same conversation, whichever message is tapped.
                    val chatHandler = ItemClickHandler<ContactItem>({ _, _ -> startChat(conversation) })

                    messages.forEach { message ->
                        add(ComponentMessageModel().apply {
                            id(message.message.messageId)
                            item(message)
                            lifecycleOwner(owner)
                            handler(chatHandler)
                        })
                    }
                }
            }

            // Notes
            add(ComponentSectionHeaderModel().apply {
                id("notes_header")
                setHandler(HeaderItem(mutableLiveDataOf(getString(R.string.contacts_detail_notes_header))))
                setLifecycleOwner(owner)
            })

            add(ComponentTextEditOutlinedBoxModel().apply {
                // The field gets viewModel.notes itself, not a copy, so the row and the view model
                // share that LiveData.
                id("notes")
                setHandler(
                    TextEditItem(
                        text = viewModel.notes,
                        hint = mutableLiveDataOf(getString(R.string.contacts_detail_note_hint)),
                        minLines = 4
                    )
                )
                setLifecycleOwner(owner)
            })

            // App Activity (HS listings & searches)
            val hsListing = contact.savedListings?.filterNotNull()?.firstOrNull { item ->
                item.isFavorites()
            }

            // Taken from savedListings, not savedSearches: it is the first entry that isHidden()
            // accepts.
            val hsSearch = contact.savedListings?.filterNotNull()?.firstOrNull { item ->
                item.isHidden()
            }

            // When either one exists, both rows are added. For example, favorites with 3 listings
            // and no hidden entry show "3" and "0".
            if (hsListing != null || hsSearch != null) {
                add(ComponentSectionHeaderModel().apply {
                    id("app_activity_listing_header")
                    setHandler(HeaderItem(mutableLiveDataOf(getString(R.string.contacts_detail_app_activity_header))))
                    setLifecycleOwner(owner)
                })
                makeAppActivityItem(R.string.contacts_detail_app_activity_saved, hsListing)
                makeAppActivityItem(R.string.contacts_detail_app_activity_hidden, hsSearch)
            }

            // Saved Listings (MLS)
            contact.savedListings?.filterNotNull()?.filter { it.isMls() }
                ?.takeIf { it.isNotEmpty() }?.let { collections ->
                    add(ComponentSectionHeaderModel().apply {
                        id("mls_saved_listing_header")
                        setHandler(HeaderItem(mutableLiveDataOf(getString(R.string.contacts_detail_saved_listings_header))))
                        setLifecycleOwner(owner)
                    })

                    // Each row gets its own ListingHandler for its collection, so a tap opens that
                    // collection.
                    for (collection in collections.filter { it.name != null }) {
                        val listingHandler = ItemClickHandler<TextCountItem>(ListingHandler(this@ContactDetailFragment, collection))
                        add(ComponentTextCountModel().apply {
                            id(Random.nextLong())
                            setHandler(
                                TextCountItem(
                                    mutableLiveDataOf(collection.name),
                                    mutableLiveDataOf(collection.listings?.size?.toString() ?: "0")
                                )
                            )
                            setClickListener(listingHandler)
                            setLifecycleOwner(owner)
                        })
                    }
                }

            // Saved Searches (HS)
            contact.savedSearches?.filterNotNull()?.filter { it.isHomeSpotter() }
                ?.takeIf { it.isNotEmpty() }?.let { searches ->
                    add(ComponentSectionHeaderModel().apply {
                        id("hs_saved_search_header")
                        setHandler(HeaderItem(mutableLiveDataOf(getString(R.string.contacts_detail_saved_searches_header))))
                        setLifecycleOwner(owner)
                    })

                    for (search in searches.filter { it.name != null }) {
                        // The handler is passed both into the TextIconItem and to
                        // setClickListener, with the contact and the search it belongs to.
                        val savedSearchHandler = ItemClickHandler<TextIconItem>(SavedSearchHandler(this@ContactDetailFragment, contact, search))
                        add(ComponentTextIconModel().apply {
                            id(Random.nextLong())
                            setHandler(
                                TextIconItem(
                                    text = mutableLiveDataOf(search.name),
                                    textAppearance = R.style.TextAppearance_Text_Small_Bold,
                                    description = mutableLiveDataOf(search.criteriaDescription),
                                    iconStart = mutableLiveDataOf(
                                        Icon(
                                            drawableRes = R.drawable.ic_search_favorite,
                                            tintRes = R.color.color_control_secondary
                                        )
                                    ),
                                    iconEnd = mutableLiveDataOf(
                                        Icon(
                                            drawableRes = R.drawable.ic_arrow_right_black_24dp,
                                            tintRes = R.color.color_control_secondary
                                        )
                                    ),
                                    handler = savedSearchHandler
                                )
                            )
                            setClickListener(savedSearchHandler)
                            setLifecycleOwner(owner)
                        })
                    }
                }

            // Saved Searches (MLS)
            contact.savedSearches?.filterNotNull()?.filter { it.isMls() }
                ?.takeIf { it.isNotEmpty() }?.let { searches ->
                    add(ComponentSectionHeaderModel().apply {
                        id("mls_saved_search_header")
                        setHandler(HeaderItem(mutableLiveDataOf(getString(R.string.contacts_detail_mls_saved_searches_header))))
                        setLifecycleOwner(owner)
                    })

                    for (search in searches.filter { it.name != null }) {
                        // SavedSearchHandler gets the contact and this search, just as for the
                        // earlier searches.
                        val savedSearchHandler = ItemClickHandler<TextIconItem>(SavedSearchHandler(this@ContactDetailFragment, contact, search))
                        add(ComponentTextIconModel().apply {
                            id(Random.nextLong())
                            setHandler(
                                TextIconItem(
                                    text = mutableLiveDataOf(search.name),
                                    textAppearance = R.style.TextAppearance_Text_Small_Bold,
                                    iconStart = mutableLiveDataOf(
                                        Icon(
                                            drawableRes = R.drawable.ic_search_favorite,
                                            tintRes = R.color.color_control_secondary
                                        )
                                    ),
                                    iconEnd = mutableLiveDataOf(
                                        Icon(
                                            drawableRes = R.drawable.ic_arrow_right_black_24dp,
                                            tintRes = R.color.color_control_secondary
                                        )
                                    ),
                                    handler = savedSearchHandler
                                )
                            )
                            setClickListener(savedSearchHandler)
                            setLifecycleOwner(owner)
                        })
                    }
                }

            // MLS integration button
            if (!contact.hasMlsSource()) {
                // Calls editContact with saveToMLS = true on the same shared view model.
                val buttonHandler = ItemClickHandler<ButtonItem>({ _, _ ->
                    viewModel.editContact(contact, saveToMLS = true)
                })
                add(ComponentButtonOutlinedModel().apply {
                    id("add_contact_cart_mls_integration")
                    setHandler(
                        ButtonItem(
                            text = viewModel.addToMLSButtonText,
                            marginBottom = R.dimen.contact_detail_margin_bottom,
                            enabled = viewModel.mlsEnabled
                        )
                    )
                    setLifecycleOwner2(owner)
                    setClickListener(buttonHandler)
                })
            }
        }
    }

    /**
     * getContentIfNotHandled consumes each status, so a status seen before is not shown again when
     * the map is observed once more. Only an ErrorState with a non-null message becomes a
     * snackbar, and a null snackbar is skipped.
     */
    private fun showLoadingMessages(map: LoadingStatusMap) {
        map.values.forEach { status ->
            val message = status.getContentIfNotHandled()
            when (message) {
                is ErrorState -> {
                    message.message?.let {
                        val snackbar = it.toSnackbar(binding.root)
                        snackbar?.show()
                    }
                }
                else -> {
                    // ignore all other messages
                }
            }
        }
    }

    companion object {
        /**
         * Belongs to the class, not to an instance, so it outlives this fragment. It is
         * overwritten each time onInviteRequested runs, and it is null when the invite view model
         * had no contact.
         */
        var inviteContact: AgentContactDetail? = null
    }
}
