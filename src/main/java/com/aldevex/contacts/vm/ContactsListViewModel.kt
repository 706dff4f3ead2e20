/*
 * Backs the contact list screen. A pager reads stored contacts through dataSourceFactory, which
 * also receives searchQuery and filter. Each page is mapped to contacts, passed through the
 * current source filter, and cached in the view model scope for later collectors. The base class's
 * loading status drives the spinner, the swipe-refresh indicator and the empty-state view.
 * Deleting a contact invalidates the paging source so the list reloads, and the address book sync
 * reads the phone's contacts, sends them in one mutation and stores what the server returns.
 */
package com.aldevex.contacts.vm

import android.app.Application
import android.provider.ContactsContract
import android.view.View
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.filter
import androidx.paging.map
import app.agent.AgentContact
import app.contacts.getSourceTypes
import com.aldevex.BaseApplication
import com.aldevex.CreateContactsMutation
import com.aldevex.R
import com.aldevex.contacts.models.SourceType
import com.aldevex.contacts.models.SourceTypeFilter
import com.aldevex.contacts.network.ContactsDataSourceFactory
import com.aldevex.contacts.network.ContactsDownloader
import com.aldevex.util.loading.LoadingUIElement
import com.aldevex.util.loading.UserMessage
import com.aldevex.viewmodel.ViewModelBase
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Optional
import entity.ContactEntity
import event.Event
import input.ContactEmailAddressInput
import input.ContactPhoneNumberInput
import input.CreateContactInput
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import state.ErrorState
import state.LoadingFlagStatus
import state.SuccessState

/**
 * The agent's contact list: the contacts stored locally (downloaded page by page by [downloader]),
 * searched by name and filtered by source, plus the sync of the phone's address book.
 */
class ContactsListViewModel(application: Application) : ViewModelBase(application) {

    /** One source filter chip; [checked] follows the chip. */
    class Filter(val sourceTypeFilter: SourceTypeFilter, @StringRes val titleRes: Int) {
        /**
         * Starts unchecked, so on a new model every contact is shown.
         */
        val checked = MutableLiveData(false)
    }

    class FilterGroup(val filters: List<Filter>)

    @Inject
    lateinit var client: ApolloClient

    init {
        BaseApplication.getInstance().appComponent.inject(this)
    }

    private val database = BaseApplication.getInstance().database

    val titleRes: LiveData<Int> = MutableLiveData(R.string.my_contacts)

    val searchQuery = MutableLiveData("")

    val filterGroups: LiveData<List<FilterGroup>> = MutableLiveData(listOf(
        FilterGroup(SourceTypeFilter.values().mapNotNull { filter -> filter.stringRes?.let { Filter(filter, it) } })
    ))

    /** Keeps the contacts of the checked sources; with no chip checked every contact passes. */
    private val filter: LiveData<(AgentContact) -> Boolean> = MediatorLiveData<(AgentContact) -> Boolean>().apply {
        // The chip list is read once here, so filter groups set later are not observed.
        val filters = filterGroups.value.orEmpty().flatMap { it.filters }
        // For example, checking two chips gives the union of their source types, and a contact
        // passes if any of its source types is in that set.
        val update = {
            val sourceTypes = filters.filter { it.checked.value == true }.flatMap { it.sourceTypeFilter.sourceTypes }.toSet()
            value = { contact: AgentContact -> sourceTypes.isEmpty() || contact.getSourceTypes().any { it in sourceTypes } }
        }
        filters.forEach { addSource(it.checked) { update() } }
        // Sets an initial predicate so the filter has a value before any chip changes.
        update()
    }

    /** Set to have the next download page come from the MLS the agent is signed in to. */
    private val syncMLS = MutableLiveData(false)

    /** Asks the screen to sign in to the MLS before an MLS sync. */
    val syncEvent = MutableLiveData<Event<Boolean>>()

    /** Asks the screen to offer the address book sync. */
    val refreshEvent = MutableLiveData<Event<Boolean>>()

    /**
     * Built after the init block has injected client; declaring it above that block would read an
     * unset lateinit.
     */
    val downloader = ContactsDownloader(database, client, syncMLS, syncEvent, this)

    val dataSourceFactory = ContactsDataSourceFactory(viewModelScope, this, searchQuery, filter)

    /**
     * Pages hold 50 rows, and the lambda builds a new paging source each time the old one is
     * invalidated. Filtering runs after paging, so a page can hold fewer than 50 contacts, and a
     * null filter lets every contact through.
     */
    val pagingFlow: Flow<PagingData<AgentContact>> = Pager(PagingConfig(pageSize = 50)) {
        dataSourceFactory.createPagingSource()
    }.flow.map { page ->
        page.map { it.toContact() }.filter { contact -> filter.value?.invoke(contact) ?: true }
    }.cachedIn(viewModelScope)

    val loadingFlag: LiveData<Boolean> = loadingStatus.map { it.loading }

    /** The swipe-refresh spinner shows the loading started by a swipe. */
    val refresh: LiveData<Boolean> = loadingStatus.map {
        it.loading && it.loadingUIElement == LoadingUIElement.SWIPE_REFRESH
    }

    /** The empty state shows once nothing is loading and no contact is stored. */
    val listEmpty: LiveData<Int> = loadingStatus.switchMap { statusMap ->
        val loading = statusMap.loading
        // switchMap restarts this block on every status change. While anything is loading it emits
        // GONE at once; otherwise it counts rows on the IO dispatcher.
        liveData(Dispatchers.IO) {
            if (loading) {
                emit(View.GONE)
            } else {
                val count = database.query("SELECT COUNT(*) FROM contacts", null).use {
                    // An empty cursor counts as 0 rows, so the empty state is shown.
                    if (it.moveToFirst()) it.getInt(0) else 0
                }
                emit(if (count == 0) View.VISIBLE else View.GONE)
            }
        }
    }

    fun requestRefresh() {
        // Each call posts a new Event, so repeated requests each deliver a fresh value.
        refreshEvent.value = Event(true)
    }

    fun deleteContact(contact: AgentContact) {
        viewModelScope.launch(Dispatchers.IO) {
            database.contactDao.delete(ContactEntity(contact))
            // Invalidation makes the pager build a new source and reload without the deleted row.
            // When no source exists yet, the safe call skips the invalidation.
            dataSourceFactory.getPagingSource()?.invalidate()
        }
    }

    /**
     * Sends the phone's address book (READ_CONTACTS granted) to the server as the agent's
     * contacts and stores what comes back; the result is reported under "create_contacts".
     */
    fun beginContactSync() {
        // The status is set on the caller's thread before the coroutine starts, and later updates
        // switch back to Main.
        setStatus("create_contacts", LoadingFlagStatus(true))
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // A missing agentId is sent as absent rather than as null.
                val agentId = BaseApplication.getSharedPrefs().getString("agentId", null)
                val inputs = readAddressBook(agentId)
                val response = client.mutation(CreateContactsMutation(inputs)).execute()
                // A response with no data counts as a failure even if it carries errors. Their
                // messages are joined into the exception that the catch block reports.
                if (response.data == null) throw IllegalStateException(response.errors?.joinToString { it.message } ?: "No data")
                val contacts = response.data?.createContacts?.contacts?.mapNotNull { it?.agentContact }.orEmpty()
                database.contactDao.insertAll(contacts.map { ContactEntity(it) })
                withContext(Dispatchers.Main) {
                    setStatus("create_contacts", SuccessState(contacts))
                }
            } catch (e: Exception) {
                // Every failure here ends in an ErrorState with the default message, including a
                // SecurityException from the query when the contacts permission is missing.
                Logger.e(e)
                withContext(Dispatchers.Main) {
                    setStatus("create_contacts", ErrorState(e, UserMessage.defaultError))
                }
            }
        }
    }

    private fun readAddressBook(agentId: String?): List<CreateContactInput> {
        val resolver = getApplication<Application>().contentResolver
        // The query returns one row per data item, so these maps group rows by contact id. For
        // example, a contact with two numbers gets both in its phone list.
        val names = HashMap<String, Pair<String?, String?>>()
        val phones = HashMap<String, MutableList<String>>()
        val emails = HashMap<String, MutableList<String>>()
        resolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3),
            null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getString(0) ?: continue
                val value = cursor.getString(2)
                // Under the ContactsContract data kinds, DATA1 holds the number or address, and
                // DATA2 and DATA3 hold the given and family name of a name row. A later name row
                // for the same id replaces the earlier one.
                when (cursor.getString(1)) {
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE ->
                        names[id] = cursor.getString(3) to cursor.getString(4)
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE ->
                        value?.let { phones.getOrPut(id) { mutableListOf() }.add(it) }
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE ->
                        value?.let { emails.getOrPut(id) { mutableListOf() }.add(it) }
                }
            }
        }
        val source = SourceType.AddressBook.key
        // Taking the union of ids yields one input per contact, including contacts with only a
        // phone or only an email. Missing lists are sent as empty, and missing names as absent.
        return (names.keys + phones.keys + emails.keys).map { id ->
            CreateContactInput(
                agentId = Optional.presentIfNotNull(agentId),
                emailAddresses = Optional.present(emails[id].orEmpty().map {
                    ContactEmailAddressInput(emailAddress = Optional.present(it), refId = Optional.present(id), sourceType = Optional.present(source))
                }),
                firstName = Optional.presentIfNotNull(names[id]?.first),
                lastName = Optional.presentIfNotNull(names[id]?.second),
                phoneNumbers = Optional.present(phones[id].orEmpty().map {
                    ContactPhoneNumberInput(phoneNumber = Optional.present(it), refId = Optional.present(id), sourceType = Optional.present(source))
                }),
                refId = id,
                sourceType = source
            )
        }
    }
}
