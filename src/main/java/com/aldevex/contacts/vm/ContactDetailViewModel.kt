/*
 * Backs a contact detail and edit screen. It loads one contact, exposes its fields and derived
 * texts as LiveData for data binding, and saves, creates or deletes that contact through GraphQL
 * mutations. The shown contact is the network reload, which re-runs on each MLS credentials
 * change, unless checkResult has pushed a saved result; almost every other LiveData here is
 * derived from it, so a refresh rebuilds the editable email and phone rows. Saves read those rows
 * back through buildEditedContact, then choose the HS mutation or an MLS mutation by source and
 * feature flag. Each mutation runs on IO, reports progress through eventBus under the
 * update_contact key, and hands the response to checkResult on the main thread.
 */
package com.aldevex.contacts.vm

import android.app.Application
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableList
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.annotation.StringRes
import androidx.room.withTransaction
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Error
import com.apollographql.apollo3.api.Optional
import com.aldevex.BaseApplication
import com.aldevex.CreateContactMutation
import com.aldevex.DetailForContactIdQuery
import com.aldevex.CreateContactForIresMutation
import com.aldevex.CreateContactForMatrixMutation
import com.aldevex.CreateContactForParagonMutation
import com.aldevex.R
import com.aldevex.UpdateContactMutation
import com.aldevex.UpdateContactForIresMutation
import com.aldevex.UpdateContactForMatrixMutation
import com.aldevex.UpdateContactForParagonMutation
import com.aldevex.analytics.AnalyticEvent
import com.aldevex.analytics.AnalyticsEvent
import com.aldevex.analytics.HsAnalytics
import com.aldevex.chat.models.ChatConversation
import com.aldevex.contacts.models.SourceType
import com.aldevex.security.util.Credentials
import com.aldevex.security.util.MlsAuthenticationUtil
import com.aldevex.util.ktx.toUnmodifiable
import com.aldevex.util.loading.LoadingUIElement
import com.aldevex.util.loading.UserMessage
import com.aldevex.viewmodel.ViewModelBase
import input.CreateContactInput
import input.UpdateContactInput
import app.contacts.hasMlsSource
import app.contacts.toSaveRequest
import app.contacts.toContactInput
import app.agent.AgentContactDetail
import app.agent.AgentContactDetail.ContactEmailAddress
import app.agent.AgentContactDetail.ContactPhoneNumber
import app.agent.ContactSyncResult
import dev.jaldalix.ktx.combine
import dev.jaldalix.ktx.mutableLiveData
import event.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import state.ErrorState
import state.LoadingFlagStatus
import state.LoadingStatus
import loading.LoadingStateLiveData
import state.SuccessState
import logging.Logger
import app.brand.FeatureFlags
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import java.util.Collections
import android.view.View
import androidx.arch.core.util.Function
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.map
import com.aldevex.chat.ChatClient
import com.aldevex.db.local.AppDatabase
import com.aldevex.util.TimeFormatter
import app.contacts.isHomeSpotterSource
import app.contacts.toContact
import app.contacts.newEmail
import app.contacts.newPhone
import dev.jaldalix.ktx.mapWithUpdateAction
import entity.ContactEntity
import items.ContactItem
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.delay

/**
 * contactId and name are returned as given by the getters below, and name is also the title
 * fallback; refId is required by addContact, which returns without creating anything when it is
 * null.
 */
class ContactDetailViewModel(application: Application, private val contactId: String?, private val name: String?, private val refId: String?) :
    ViewModelBase(application) {

    /**
     * One editable phone row: the original entry is kept so buildEditedContact can copy its other
     * fields, and the text LiveData starts from its number, with null turned into an empty string.
     */
    data class PhoneNumber(val contactPhoneNumber: ContactPhoneNumber, val phoneNumber: MutableLiveData<String> = mutableLiveData(contactPhoneNumber.phoneNumber.orEmpty()))
    /**
     * One editable email row: the original entry is kept for copying in buildEditedContact, and
     * the text LiveData starts from its address, with null turned into an empty string.
     */
    data class Email(val contactEmailAddress: ContactEmailAddress, val email: MutableLiveData<String> = mutableLiveData(contactEmailAddress.emailAddress.orEmpty()))

    /**
     * The floating action button's behaviour; NONE maps to resource id 0 in the fab mappings
     * below, and a click in that mode only logs.
     */
    internal enum class FabMode {
        MESSAGE,
        INVITE,
        NONE
    }

    //Public Inputs
    @Inject
    lateinit var client: ApolloClient

    /**
     * Injection runs before the property initializers below; client is read only inside coroutines
     * launched later, so it is set by then.
     */
    init {
        BaseApplication.app.appComponent.inject(this)
    }

    //Events
    val eventBus = LoadingStateLiveData(LoadingUIElement.PROGRESS_BAR)
    /**
     * Reloads the contact from the network whenever MLS credentials change; without a contactId
     * an empty detail is emitted.
     */
    private val networkContact: LiveData<AgentContactDetail?> = MlsAuthenticationUtil.getMlsCredentialsLiveData().switchMap { credentials ->
        liveData(Dispatchers.IO) {
            // switchMap drops the LiveData of the previous credentials and starts a new collector,
            // which is invoked as a function with this liveData scope and the new credentials.
            NetworkContactCollector(this@ContactDetailViewModel, credentials)(this)
        }
    }
    /**
     * Set only by checkResult, with the contact returned by a successful or sync-reported
     * mutation.
     */
    private val refreshTrigger = mutableLiveData<AgentContactDetail>()
    /**
     * Once refreshTrigger holds a contact, the lambda returns it over any network value, so later
     * network reloads are hidden while the refreshed value stays non-null.
     */
    @JvmField
    val contact: MediatorLiveData<AgentContactDetail?> = combine(networkContact, refreshTrigger) { network, refreshed ->
        refreshed ?: network
    }
    val primaryEmail = MediatorLiveData<String>().apply {
        // Holds the contact's firstName despite its name; buildEditedContact writes this value
        // back as firstName.
        addSource(contact) { value = it?.firstName }
    }
    val primaryPhone = MediatorLiveData<String>().apply {
        // Holds the contact's lastName; buildEditedContact writes this value back as lastName.
        addSource(contact) { value = it?.lastName }
    }
    val notes = MediatorLiveData<String>().apply {
        // Editable notes, reset from the contact on every emission; buildEditedContact turns blank
        // text into null.
        addSource(contact) { value = it?.notes }
    }

    /**
     * Shows the constructor name until the contact arrives, so the header is filled before loading
     * ends.
     */
    val title = MediatorLiveData<String>().also { med ->
        med.value = name
        med.addSource(contact){
            // Joins the non-null name parts, so firstName "Ana" with a null lastName gives "Ana";
            // when both are null or blank the result is blank and the constructor name is used
            // again.
            med.value = listOfNotNull(it?.firstName, it?.lastName).joinToString(" ").ifBlank { name.orEmpty() }
        }
    }

    /**
     * The contact value itself is not read; it only triggers a recomputation, and the flags are
     * checked at that time.
     */
    val mlsRequiredMessage = contact.map {
        val source = when{
            // Flag precedence here is isParagonEnabled, then isMatrixEnabled, then isIresEnabled;
            // only the first true flag is used.
            FeatureFlags.isParagonEnabled() -> SourceType.Paragon
            FeatureFlags.isMatrixEnabled() -> SourceType.Matrix
            FeatureFlags.isIresEnabled() -> SourceType.Ires
            else -> null
        }
        // With no flag on, or no string resource for the source, an empty name is put into the
        // message.
        val sourceName = source?.stringRes?.let { getString(it) } ?: ""
        getString(R.string.contacts_detail_required_for_mls, sourceName)
    }

    val avatar = contact.map {
        it?.photoUrl
    }
    val avatarPlaceholderRes = R.drawable.ic_avatar_placeholder
    val allowEdit = true

    /**
     * Emits an empty string unless activeSince parses as an ISO date, so subtitle can drop it as
     * blank.
     */
    val activeSinceText = contact.map {
        var out = ""
        val dateString = it?.activeSince?.toString()
        if(dateString != null){
            try{
                val localDate = LocalDate.parse(dateString, DateTimeFormatter.ISO_DATE)
                // An ISO date string is reformatted as abbreviated month, day without padding, and
                // four-digit year.
                val formatted = localDate.format(DateTimeFormatter.ofPattern("MMM d, yyyy"))
                out = getString(R.string.contacts_detail_active_since, formatted)
            }catch (e1: Exception){
                // A parse failure is only logged; out stays empty and the subtitle shows the
                // source line alone.
                Logger.warn(e1, "Failed to parse date string: $dateString")
            }
        }
        out
    }
    private val subtitleSource = contact.map {
        it?.sources.toString()
    }
    /**
     * Blank parts are dropped and the rest joined by a newline, so with both parts set the
     * subtitle has two lines and with one set it has no line break.
     */
    val subtitle = combine(activeSinceText, subtitleSource) { activeSince, source ->
        listOfNotNull(activeSince, source).filter { it.isNotBlank() }.joinToString("\n")
    }
    /**
     * Starts as GONE so the spacing stays hidden until subtitle first emits.
     */
    val spacing: LiveData<Int> = MediatorLiveData<Int>()
        .also { med ->
            med.value = View.GONE
            med.addSource(subtitle){
                // Spacing is GONE without a subtitle and VISIBLE when a subtitle takes up the space.
                med.value = if (it.isNullOrBlank()) View.GONE else View.VISIBLE
            }
        }
    val updatingSource = MediatorLiveData<String>().apply {
        // Holds the photo URL being edited; buildEditedContact reads it back as photoUrl, with
        // blank text turned into null.
        addSource(contact) { value = it?.photoUrl }
    }
    /**
     * The conversation used by onFabClicked in MESSAGE mode; it is recomputed through
     * RecentConversationMapper whenever contact changes.
     */
    val conversation: LiveData<ChatConversation?> = contact.switchMap(RecentConversationMapper()::apply)
    /**
     * Wraps the conversation in a list of zero or one element, for list bindings.
     */
    val conversationList: LiveData<List<ChatConversation>> = conversation.map { listOfNotNull(it)}
    /**
     * A new observable list is built on every contact emission, so a refresh replaces the rows and
     * any unsaved text in them.
     */
    val emailItems: LiveData<ObservableList<Email>?> = contact.switchMap { current ->
        MutableLiveData<ObservableList<Email>?>(ObservableArrayList<Email>().apply {
            // Null entries in the contact's address list are skipped, and each remaining address
            // gets its own editable text LiveData.
            current?.contactEmailAddresses?.filterNotNull()?.forEach { add(Email(it)) }
            // Without any email address, the form offers a single blank entry (ContactListMapper)
            if (isEmpty()) add(Email(newEmail()))
        })
    }
    /**
     * Re-publishes the same list instance, so views bound here and to emailItems edit the same
     * rows.
     */
    val emailEntriesDisplay: LiveData<ObservableList<Email>?> = emailItems.switchMap { MutableLiveData(it) }
    /**
     * emailItems always holds at least one row because of the blank entry, so this is true once
     * contact has emitted.
     */
    val hasEmailEntries = emailItems.switchMap { MutableLiveData(!it.isNullOrEmpty()) }
    /**
     * Built like emailItems: one row per non-null phone number, and a single blank row when there
     * are none.
     */
    val phoneEntries: LiveData<ObservableList<PhoneNumber>?> = contact.switchMap { current ->
        MutableLiveData<ObservableList<PhoneNumber>?>(ObservableArrayList<PhoneNumber>().apply {
            current?.contactPhoneNumbers?.filterNotNull()?.forEach { add(PhoneNumber(it)) }
            // Without any phone number, the form offers a single blank entry (ContactItemsMapper)
            if (isEmpty()) add(PhoneNumber(newPhone()))
        })
    }
    /**
     * Re-publishes the same list instance, so edits through either LiveData reach
     * buildEditedContact.
     */
    val phoneEntryStates: LiveData<ObservableList<PhoneNumber>?> = phoneEntries.switchMap { MutableLiveData(it) }
    /**
     * phoneEntries always holds at least one row, so this is true once contact has emitted.
     */
    val hasPhoneEntries = phoneEntries.switchMap { MutableLiveData(!it.isNullOrEmpty()) }
    /**
     * Emits the current contact whenever the contact or either row list changes, so a view can
     * bind once the rows exist.
     */
    val contactReadyForView = combine(contact, phoneEntryStates, emailEntriesDisplay) { current, _, _ -> current }
    private val fabMode = MediatorLiveData<FabMode>().apply {
        // NONE until the first contact arrives, so no button action is offered while loading.
        value = FabMode.NONE
        addSource(contact){
            value = when {
                it == null -> FabMode.NONE
                // Registered (HomeSpotter) contacts can be messaged. All other loaded contacts are
                // offered an invite.
                it.isHomeSpotterSource() -> FabMode.MESSAGE
                else -> FabMode.INVITE
            }
        }
    }
    /**
     * 0 stands for no icon in NONE mode; text and content description below share the same string
     * ids.
     */
    val fabIconRes =  fabMode.map {
        when (it) {
            FabMode.MESSAGE -> R.drawable.ic_message
            FabMode.INVITE -> R.drawable.ic_invite
            else -> 0
        }
    }
    val fabTextRes =  fabMode.map {
        when (it) {
            FabMode.MESSAGE -> R.string.contacts_detail_message
            FabMode.INVITE -> R.string.contacts_detail_invite
            else -> 0
        }
    }
    val fabContentDescRes =  fabMode.map {
        when (it) {
            FabMode.MESSAGE -> R.string.contacts_detail_message
            FabMode.INVITE -> R.string.contacts_detail_invite
            else -> 0
        }
    }
    val messageEvents = mutableLiveData<Event<ChatConversation>>()
    val inviteEvents = mutableLiveData<Event<Boolean>>()
    /**
     * Turned true only by checkResult, after a successful sync whose returned contact has an MLS
     * source.
     */
    private val mlsAdded = mutableLiveData(false)
    /**
     * The MLS feature flag, until the contact has been added to the MLS. addSource delivers
     * mlsAdded's initial false right away when observed, so the flag is read there as well.
     */
    val mlsEnabled = MediatorLiveData<Boolean>().apply {
        value = FeatureFlags.isMlsEnabled()
        addSource(mlsAdded) { value = FeatureFlags.isMlsEnabled() && it != true }
    }
    /**
     * Rebuilt on each change of contact or mlsAdded; with none of the three flags set it returns
     * an empty string before any other check.
     */
    val addToMLSButtonText = combine(contact, mlsAdded) { current: AgentContactDetail?, added: Boolean? ->
        val source = when{
            FeatureFlags.isParagonEnabled() -> SourceType.Paragon
            FeatureFlags.isMatrixEnabled() -> SourceType.Matrix
            FeatureFlags.isIresEnabled() -> SourceType.Ires
            else -> null
        } ?: return@combine ""
        // Falls back to the literal MLS when the chosen source has no string resource.
        val sourceName = source.stringRes?.let { getString(it) } ?: "MLS"
        when{
            // Offers the add button only for a loaded contact without an MLS source that has not
            // been added in this screen; after a successful add the added text wins, and all other
            // cases give an empty text.
            current != null && !current.hasMlsSource() && added != true -> getString(R.string.contacts_detail_add_contact_button, sourceName)
            added == true -> getString(R.string.contacts_detail_contact_added, sourceName)
            else -> ""
        }
    }
    /**
     * True only while eventBus holds LoadingFlagStatus(true); an error state, success state or
     * cleared flag all give false.
     */
    val updateStatus = eventBus.map { (it as? LoadingFlagStatus)?.isLoading == true }
    private val saving = MediatorLiveData<Boolean>().apply {
        value = false
        addSource(contact) { value = false }
    }

    /**
     * Read afresh on every access, so mlsToken and mlsAccountId each fetch the current credentials
     * separately.
     */
    val credentials: Credentials
        get() = MlsAuthenticationUtil.getCredentials()

    /**
     * The MLS token is taken from the credentials' password field.
     */
    val mlsToken: String?
        get() = credentials.password

    /**
     * The MLS account id is taken from the credentials' username field.
     */
    val mlsAccountId: String?
        get() = credentials.username

    //Helper Functions
    //Saves the contact to the local database
    private suspend fun saveToLocalDB(contact: AgentContactDetail) {
        val db = BaseApplication.app.database
        // The insert runs inside a Room transaction; the contact is converted to an entity through
        // toContact.
        db.withTransaction {
            db.contactDao.insertAll(listOf(ContactEntity(contact.toContact())))
        }
    }

    private suspend fun clearProgress() {
        // eventBus is a LiveData set from the main thread, so callers on IO switch here before
        // clearing the flag.
        withContext(Dispatchers.Main) {
            eventBus.setState("update_contact", LoadingFlagStatus(false))
        }
    }

    // MUTATION - UPDATE CONTACT
    private fun updateHSContact(contact: UpdateContactInput) {
        // Progress is switched on from the main thread, the mutation runs on IO, and the response
        // goes to checkResult back on the main thread with no sync result, since the HS path has
        // none.
        viewModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main){
                eventBus.setState("update_contact", LoadingFlagStatus(true))
            }
            try {
                val start = System.currentTimeMillis()
                val apolloClient = client
                val mutation = UpdateContactMutation(contact)
                // Any exception from the request or the response handling is caught below, which
                // only logs it and clears the flag.
                val response = apolloClient.mutation(mutation).execute()
                Logger.info("Update Contact Time: ${System.currentTimeMillis()-start}")
                withContext(Dispatchers.Main){
                    checkResult(response.data?.updateContact?.contact?.agentContactDetail, null, response.errors)
                }
            } catch (e: Exception) {
                Logger.exception(e)
                withContext(Dispatchers.Main){
                    eventBus.setState("update_contact", LoadingFlagStatus(false))
                }
            }
        }
    }

    //MUTATION - UPDATE MLS CONTACT
    private fun updateMLSContact(contact: UpdateContactInput){
        // Precedence here is isParagonEnabled, then isIresEnabled, then isMatrixEnabled; with no
        // flag set nothing is launched and the progress flag is left unchanged.
        when {
            FeatureFlags.isParagonEnabled() -> viewModelScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main){
                    // Progress is turned on before the credentials are read, which is why a
                    // missing credential must clear it again.
                    eventBus.setState("update_contact", LoadingFlagStatus(true))
                }
                try{
                    val start = System.currentTimeMillis()
                    val apolloClient = client
                    // A missing account id or token ends the coroutine after clearing progress,
                    // with no result.
                    val accountId = mlsAccountId ?: return@launch clearProgress()
                    val token = mlsToken ?: return@launch clearProgress()
                    val mutation = UpdateContactForParagonMutation(contact,accountId,token)
                    val response= apolloClient.mutation(mutation).execute()
                    Logger.info("Update ContactMLS Time: ${System.currentTimeMillis()-start}")
                    withContext(Dispatchers.Main){
                        // Both the returned contact and its sync result are passed on, so
                        // checkResult follows the sync status rather than the bare contact.
                        checkResult(response.data?.updateContact?.contact?.agentContactDetail, response.data?.updateContact?.syncResult?.contactSyncResult, response.errors)
                    }
                }catch (e: Exception) {
                    Logger.exception(e)
                    withContext(Dispatchers.Main){
                        eventBus.setState("update_contact", LoadingFlagStatus(false))
                    }
                }
            }
            // Same flow as the branch above, with the Ires mutation.
            FeatureFlags.isIresEnabled() -> viewModelScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main){
                    eventBus.setState("update_contact", LoadingFlagStatus(true))
                }
                try{
                    val start = System.currentTimeMillis()
                    val apolloClient = client
                    val accountId = mlsAccountId ?: return@launch clearProgress()
                    val token = mlsToken ?: return@launch clearProgress()
                    val mutation = UpdateContactForIresMutation(contact,accountId,token)
                    val response= apolloClient.mutation(mutation).execute()
                    Logger.info("Update ContactMLS Time: ${System.currentTimeMillis()-start}")
                    withContext(Dispatchers.Main){
                        checkResult(response.data?.updateContact?.contact?.agentContactDetail, response.data?.updateContact?.syncResult?.contactSyncResult, response.errors)
                    }
                }catch (e: Exception) {
                    Logger.exception(e)
                    withContext(Dispatchers.Main){
                        eventBus.setState("update_contact", LoadingFlagStatus(false))
                    }
                }
            }
            // Same flow as the branches above, with the Matrix mutation.
            FeatureFlags.isMatrixEnabled() -> viewModelScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main){
                    eventBus.setState("update_contact", LoadingFlagStatus(true))
                }
                try{
                    val start = System.currentTimeMillis()
                    val apolloClient = client
                    val accountId = mlsAccountId ?: return@launch clearProgress()
                    val token = mlsToken ?: return@launch clearProgress()
                    val mutation = UpdateContactForMatrixMutation(contact,accountId,token)
                    val response= apolloClient.mutation(mutation).execute()
                    Logger.info("Update ContactMLS Time: ${System.currentTimeMillis()-start}")
                    withContext(Dispatchers.Main){
                        checkResult(response.data?.updateContact?.contact?.agentContactDetail, response.data?.updateContact?.syncResult?.contactSyncResult, response.errors)
                    }
                }catch (e: Exception) {
                    Logger.exception(e)
                    withContext(Dispatchers.Main){
                        eventBus.setState("update_contact", LoadingFlagStatus(false))
                    }
                }
            }
        }
    }

    /**
     * Must run on the main thread, because it sets refreshTrigger and mlsAdded through value.
     * Every caller switches to Dispatchers.Main first.
     */
    internal fun checkResult(contact: AgentContactDetail?, syncResult: ContactSyncResult?, errors: List<Error>?) {
        // A sync result takes priority over the contact; any status other than error or success
        // changes no state here, and only the errors are logged.
        when {
            // Have SyncResult
            syncResult != null -> {
                when (syncResult.status) {
                    // SyncResult error
                    "error" -> {
                        // The sync message, when present, is the only format argument; a null
                        // message leaves the argument list empty.
                        eventBus.setState(
                            "update_contact", ErrorState(
                                message = UserMessage(
                                    R.string.error_general, listOf(
                                        syncResult.message
                                    ).filterNotNull(), 0
                                )
                            )
                        )
                        Logger.warn( "SyncResult returned an error during contact update: $syncResult")
                        // Persist locally and refresh the displayed contact
                        if (contact != null) {
                            // Even on a sync error the returned contact is stored locally and
                            // shown, so the screen reflects what the server saved.
                            viewModelScope.launch(Dispatchers.IO) {
                                saveToLocalDB(contact)
                            }
                            // Setting refreshTrigger makes contact re-emit this value, which
                            // rebuilds the rows, the title and the fab mode from it.
                            refreshTrigger.value = contact
                        }
                    }
                    // SyncResult success
                    "success" -> {
                        // The success state carries the contact, which may be null when the server
                        // returned none.
                        eventBus.setState("update_contact", SuccessState(contact))
                        // Mark the contact as added to MLS
                        if(contact != null && contact.hasMlsSource()){
                            // A successful sync whose contact now has an MLS source switches the
                            // add button to its added text and turns mlsEnabled off.
                            mlsAdded.value = true
                        }
                        // Persist locally and refresh the displayed contact
                        if (contact != null) {
                            viewModelScope.launch(Dispatchers.IO) {
                                saveToLocalDB(contact)
                            }
                            refreshTrigger.value = contact
                        }
                    }
                }
            }
            // No SyncResult
            contact != null -> {
                // The local write runs in the background, while the refresh and success state are
                // set at once on the main thread.
                viewModelScope.launch(Dispatchers.IO) {
                    saveToLocalDB(contact)
                }
                refreshTrigger.value = contact
                eventBus.setState("update_contact", SuccessState(contact))
            }
            else ->{
                // Reached when neither a contact nor a sync result came back, for example a
                // response carrying only GraphQL errors; progress is just cleared.
                eventBus.setState("update_contact", LoadingFlagStatus(false))
            }
        }
        // Errors are logged after whichever branch ran, so a response can report success and still
        // log errors.
        errors?.forEach{
            Logger.error(it.message)
        }
    }

    //MUTATION - CREATE CONTACT Calls accordingly based on integrated system(HS,MLS)
    private fun createHSContact(contact: CreateContactInput) {
        // As in the update paths, an exception is logged and progress is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            // Unlike the update paths, progress is set inside the try, and a failure clears it
            // through clearProgress.
            try {
                withContext(Dispatchers.Main){
                    eventBus.setState("update_contact", LoadingFlagStatus(true))
                }
                val start = System.currentTimeMillis()
                val apolloClient = client
                val mutation = CreateContactMutation(contact)
                val result = apolloClient.mutate(mutation).execute()
                Logger.info("Create Contact Time: ${System.currentTimeMillis()-start}")
                withContext(Dispatchers.Main){
                    checkResult(result.data?.createContact?.contact?.agentContactDetail, null, result.errors)
                }
            }catch (e: Exception) {
                Logger.exception(e)
                clearProgress()
            }
        }
    }
    //MUTATION - CREATE MLS CONTACT
    private fun createMLSContact(contact: CreateContactInput){
        // Same order and silent return as updateMLSContact. A missing token or account clears the
        // progress indicator.
        when{
            // Precedence here is isParagonEnabled, then isIresEnabled, then isMatrixEnabled; with
            // no flag set nothing is launched.
            FeatureFlags.isParagonEnabled() -> viewModelScope.launch(Dispatchers.IO) {
                try{
                    withContext(Dispatchers.Main){
                        eventBus.setState("update_contact", LoadingFlagStatus(true))
                    }
                    val start = System.currentTimeMillis()
                    val apolloClient = client
                    val accountId = mlsAccountId ?: return@launch clearProgress()
                    val token = mlsToken ?: return@launch clearProgress()
                    val mutation = CreateContactForParagonMutation(contact, accountId, token)
                    val result = apolloClient.mutate(mutation).execute()
                    Logger.info("Create ContactMLS Time: ${System.currentTimeMillis()-start}")
                    withContext(Dispatchers.Main){
                        checkResult(result.data?.createContact?.contact?.agentContactDetail, result.data?.createContact?.syncResult?.contactSyncResult, result.errors)
                    }
                }catch (e:Exception){
                    Logger.exception(e)
                    clearProgress()
                }
            }
            FeatureFlags.isIresEnabled() -> viewModelScope.launch(Dispatchers.IO){
                try {
                    withContext(Dispatchers.Main){
                        eventBus.setState("update_contact", LoadingFlagStatus(true))
                    }
                    val start = System.currentTimeMillis()
                    val apolloClient = client
                    val accountId = mlsAccountId ?: return@launch clearProgress()
                    val token = mlsToken ?: return@launch clearProgress()
                    val mutation = CreateContactForIresMutation(contact, accountId, token)
                    val result = apolloClient.mutation(mutation).execute()
                    Logger.info("Create ContactMLS Time: ${System.currentTimeMillis()-start}")
                    withContext(Dispatchers.Main){
                        checkResult(result.data?.createContact?.contact?.agentContactDetail, result.data?.createContact?.syncResult?.contactSyncResult, result.errors)
                    }
                }catch (e:Exception){
                    Logger.exception(e)
                    clearProgress()
                }
            }
            FeatureFlags.isMatrixEnabled() -> viewModelScope.launch(Dispatchers.IO) {
                try {
                    withContext(Dispatchers.Main){
                        eventBus.setState("update_contact", LoadingFlagStatus(true))
                    }
                    val start = System.currentTimeMillis()
                    val apolloClient = client
                    val accountId = mlsAccountId ?: return@launch clearProgress()
                    val token = mlsToken ?: return@launch clearProgress()
                    val mutation = CreateContactForMatrixMutation(contact, accountId, token)
                    val result = apolloClient.mutation(mutation).execute()
                    Logger.info("Create ContactMLS Time: ${System.currentTimeMillis()-start}")
                    withContext(Dispatchers.Main){
                        checkResult(result.data?.createContact?.contact?.agentContactDetail, result.data?.createContact?.syncResult?.contactSyncResult, result.errors)
                    }
                }catch (e:Exception){
                    Logger.exception(e)
                    clearProgress()
                }
            }
        }
    }

    //User Input Helpers
    fun onFabClicked() {
        // Acts on the current fab mode; a null mode, before the mediator has a value, does
        // nothing.
        when(fabMode.value){
            FabMode.INVITE -> {
                inviteEvents.value = Event(true)
            }
            FabMode.MESSAGE -> {
                // In MESSAGE mode nothing is sent until the conversation has loaded.
                conversation.value?.let{conversation ->
                    messageEvents.value = Event(conversation)
                }
            }
            FabMode.NONE -> Logger.debug("NONE")
            null -> {}
        }
    }

    fun saveContact(saveToMLS: Boolean): LiveData<Event<LoadingStatus>> {
        // Null while no contact is loaded; then no mutation is started, but the mapped eventBus is
        // still returned.
        val edited = buildEditedContact()
        if (edited != null) {
            // A contact without an id has never been saved, so it is created; otherwise it is
            // updated.
            if (edited.id == null) {
                addContact(edited, saveToMLS)
            } else {
                editContact(edited, saveToMLS)
            }
        }
        // A new mapped LiveData is made on each call, and its observers also receive the state
        // eventBus already holds, wrapped as an Event.
        return eventBus.map { Event(it) }
    }

    fun addContact(contact: AgentContactDetail, saveToMLS: Boolean){
        // The analytics events are sent before the checks below, even when no contact is created.
        HsAnalytics.trackSegmentEvent(AnalyticsEvent.ofName("Connect Contact Added"))
        HsAnalytics.trackEvent(AnalyticEvent.MLS_INTEGRATION___ADD_CONTACT, null, null, null)
        // Without a refId, or when toSaveRequest gives null, the call ends with no mutation and no
        // change to progress.
        val referenceId = refId ?: return
        val input = contact.toSaveRequest(referenceId) ?: return
        when {
            // The MLS create is used when asked for or when the contact already has an MLS source;
            // otherwise the HS create runs.
            saveToMLS || contact.hasMlsSource() -> createMLSContact(input)
            else -> createHSContact(input)
        }
    }

    fun deleteContact() : LiveData<Event<LoadingStatus>> {
        // Deletion is an update with deleted set, built from the edited form values rather than
        // the loaded contact.
        val edited = buildEditedContact()
        if(edited != null){
            // Contacts with an MLS source go through the flag-selected MLS update; others go
            // through the HS update.
            if(edited.hasMlsSource()) {
                val updateInput = edited.toContactInput().copy(deleted = Optional.present(true))
                updateMLSContact(updateInput)
            }else{
                val updateInput = edited.toContactInput().copy(deleted = Optional.present(true))
                updateHSContact(updateInput)
            }
            // The local row is removed at once, without waiting for the server's answer to the
            // update.
            viewModelScope.launch(Dispatchers.IO) {
                BaseApplication.app.database.contactDao.delete(ContactEntity(edited.toContact()))
            }
        }
        return eventBus.map { Event(it) }
    }

    fun editContact(contact: AgentContactDetail, saveToMLS: Boolean = false, saveToHS: Boolean = true){
        // Analytics are skipped when saveToHS is false; the routing below does not depend on it.
        if(saveToHS){
            HsAnalytics.trackSegmentEvent(AnalyticsEvent.ofName("Connect Contact Edited"))
            HsAnalytics.trackEvent(AnalyticEvent.MLS_INTEGRATION___EDIT_CONTACT, null, null, null)
        }
        when{
            // saveToMLS forces the MLS update; without it, a contact goes to MLS only when it has
            // an MLS source and isHomeSpotterSource() is false, so a contact with both sources is
            // updated through HS.
            saveToMLS -> updateMLSContact(contact.toContactInput())
            contact.hasMlsSource() && !contact.isHomeSpotterSource() -> updateMLSContact(contact.toContactInput())
            else -> updateHSContact(contact.toContactInput())
        }
    }

    /**
     * Formats a string resource through the application, so the view model needs no activity
     * context.
     */
    private fun getString(@StringRes resId: Int, vararg formatArgs: Any): String =
        getApplication<Application>().getString(resId, *formatArgs)

    /** The first email address as entered on the form, for a chat participant; null when there is none. */
    fun participantEmail(): String? {
        // The first row can be the blank placeholder, in which case an empty string is returned
        // rather than null.
        return emailItems.value?.firstOrNull()?.email?.value
    }

    fun getContactTitle(): String? {
        return name
    }

    fun getContactId(): String? {
        return contactId
    }

    fun getHasUnsavedChanges(): Boolean {
        // Compares with the equality of AgentContactDetail; while no contact is loaded both sides
        // are null, so this gives false.
        return buildEditedContact() != contact.value
    }

    fun buildEditedContact(): AgentContactDetail? {
        // Returns null until a contact is loaded; every field not edited on this screen is copied
        // from the loaded contact.
        val state = contact.value ?: return null
        // firstName is read from primaryEmail and lastName from primaryPhone; blank text in either
        // becomes null.
        val firstName = primaryEmail.value?.takeIf { it.isNotBlank() }
        val lastName = primaryPhone.value?.takeIf { it.isNotBlank() }
        val photoUrl = updatingSource.value?.takeIf { it.isNotBlank() }
        val notes = notes.value?.takeIf { it.isNotBlank() }
        // Rows with blank text are dropped, so one filled row and one blank row yield a
        // one-element list; each kept row copies its original entry with only the address
        // replaced.
        val emailAddresses = emailItems.value
            ?.mapNotNull { entry ->
                val email = entry.email.value?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                entry.contactEmailAddress.copy(emailAddress = email)
            }
            ?.toUnmodifiable()
            ?: Collections.unmodifiableList(emptyList())
        // Phone rows follow the same rule: blank numbers are dropped and each kept entry keeps its
        // other fields.
        val phoneNumbers = phoneEntries.value
            ?.mapNotNull { entry ->
                val phoneNumber = entry.phoneNumber.value?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                entry.contactPhoneNumber.copy(phoneNumber = phoneNumber)
            }
            ?.toUnmodifiable()
            ?: Collections.unmodifiableList(emptyList())
        return state.copy(
            firstName = firstName,
            lastName = lastName,
            photoUrl = photoUrl,
            notes = notes,
            contactEmailAddresses = emailAddresses,
            contactPhoneNumbers = phoneNumbers,
        )
    }

    /**
     * Checks for empty, not blank, text, so a subtitle of only spaces is VISIBLE.
     */
    private class EmptyTextVisibilityObserver(private val target: MediatorLiveData<Int>) : Observer<String> {
        override fun onChanged(text: String) {
            this.target.value = if (text.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    private class FabModeMapper(private val target: MediatorLiveData<FabMode>) :
        Observer<AgentContactDetail?> {
        /**
         * A null detail gives NONE; a non-HS contact with no phone numbers also gives NONE, while
         * fabMode gives INVITE for it.
         */
        override fun onChanged(detail: AgentContactDetail?) {
            target.value = when {
                detail?.isHomeSpotterSource() == true -> {
                    FabMode.MESSAGE
                }
                detail?.contactPhoneNumbers?.isNotEmpty() == true -> {
                    FabMode.INVITE
                }
                else -> FabMode.NONE
            }
        }
    }

    private class MessageItemsMapper :
        Function<ChatConversation?, List<ContactItem>> {
        override fun apply(input: ChatConversation?): List<ContactItem> {
            // Keeps the two newest messages by sent time; a null conversation or message
            // list yields an empty list rather than null.
            return input?.messages?.sortedWith(compareByDescending { it.sentTime })?.take(2)?.map { message ->
                val participant = input.participants.find { it.userId == message.senderUuid }
                val senderName: String? = message.senderName
                // The row title is the formatted sent time, and the detail is the message text.
                val time: String = TimeFormatter.format(message.sentTime)
                ContactItem(
                    title = time,
                    subtitle = participant?.name,
                    visibility = if (participant?.name?.isNotBlank() == true) View.VISIBLE else View.GONE,
                    detail = message.text,
                    message = message
                )
            } ?: listOf()
        }
    }

    /** Drives our header view Visibility directly from it's text contents */
    private val headerTextTransform = MediatorLiveData<Int>()

    /** Maps this text into [target] as a visibility: gone while the text is empty, visible otherwise */
    private fun LiveData<String>.map(target: MediatorLiveData<Int>) {
        // MediatorLiveData.addSource throws when a source is already added with a different
        // observer, so any earlier registration is removed first.
        target.removeSource(this)
        target.addSource(this, EmptyTextVisibilityObserver(target))
    }

    /** The backing value of the [FabMode] presented in the UI for external consumers. */
    private val fabModel = MediatorLiveData<FabMode>()

    /**
     * Looks up the conversations of the contact's linked users and publishes the one with the
     * latest message, or null when there is none or the lookup fails.
     */
    val recentConversation: LiveData<ChatConversation?> =
        contact.switchMap { detail ->
            liveData<ChatConversation?> {
                try {
                    // Each phone number is used as a chat user id; a lookup that fails is logged
                    // and skipped, so one bad number does not drop the others.
                    detail?.contactPhoneNumbers
                        ?.mapNotNull { phoneNumber -> phoneNumber?.phoneNumber }
                        ?.mapNotNull { userId ->
                            try {
                                ChatClient.newInstance().fetchNewConversation(userId, 5, true).result
                            } catch (e: Exception) {
                                Logger.e(e)
                                null
                            }
                        }
                        ?.maxByOrNull { conversation -> conversation.lastMessageSentAt.time }
                        ?.let { conversation -> emit(conversation) }
                        ?: emit(null)
                } catch (e: Exception) {
                    // A failure outside the per-number lookups also emits null, so observers
                    // always get a value.
                    Logger.e(e)
                    emit(null)
                }
            }
        }

    /** List of recent message items */
    val messageItems: LiveData<List<ContactItem>> =
        recentConversation.map(MessageItemsMapper()::apply)

    /** Uses the first text when it isn't empty, else the second one, else an empty text */
    private val pickSubtitle: (String?, String?) -> String = { first, second ->
        first?.takeIf { it.isNotEmpty() } ?: second ?: ""
    }

    init {
        // This init block runs after the properties declared above it, so headerTextTransform and
        // fabModel already exist; the argument is a MediatorLiveData, so this calls the private
        // extension above rather than the lifecycle map.
        subtitle.map(headerTextTransform)
        // fabModel follows its own rules through FabModeMapper, separate from the fabMode that
        // drives the button resources.
        fabModel.addSource(contact, FabModeMapper(fabModel))
    }

    /**
     * We just observe the contact object in the UI and send the value through update if
     * it actually has an ID, thus validating that we can save it.
     */
    private fun updateContact(
        contact: AgentContactDetail,
        updatePhoneNumbers: Boolean = true,
        updateNotes: Boolean
    ) {
        viewModelScope.launch(Dispatchers.Default) {
            if (!contact.id.isNullOrBlank()) {
                viewModelScope.launch(Dispatchers.Default) {
                    delay(CONTACT_UPDATE_DELAY)
                }.join()
                withContext(Dispatchers.Main) { editContact(contact) }
            }
        }
    }

    /** Notifies listeners on the main thread that the contact was updated */
    private fun updateHSContact() {
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                eventBus.post("update_contact", LoadingFlagStatus(true))
            }
        }
    }

    /** Stores the contact in the local database */
    private suspend fun saveToLocalDB(database: AppDatabase, contact: AgentContactDetail) {
        val insert: suspend () -> Unit = {
            database.contactDao.insert(ContactEntity(contact.toContact()))
        }
        insert()
    }

    /** Prefetch the details record from the data layer and present the empty model if no hit in cache */
    private fun fetchById(id: String): LiveData<AgentContactDetail> = liveData(Dispatchers.Main) {
        // An id ending in an asterisk is a name; the local database keeps no details, so it has no
        // hit and gets the empty model. Any other id is fetched from GraphQL.
        val contact: AgentContactDetail? = if (id.endsWith("*")) {
            null
        } else {
            withContext(Dispatchers.IO) { client.query(DetailForContactIdQuery(id)).execute().data?.contact?.agentContactDetail }
        }
        emit(contact ?: AgentContactDetail(null, null, null, null, null, null, null, emptyList(), emptyList(), emptyList(), emptyList(), emptyList()))
    }

    private companion object {
        /** How long an update waits, so quick edits are spaced out (the list's search debounce). */
        const val CONTACT_UPDATE_DELAY = 250L
    }
}
