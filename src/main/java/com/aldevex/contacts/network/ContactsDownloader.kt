/*
 * Downloads an agent's contacts page by page through an Apollo GraphQL client and stores each page
 * in the local Room database. downloadContacts runs a loop that passes the previous page's cursor
 * to loadPage until no cursor comes back or a page fails, and it reports progress under the
 * "contacts_list" key on the main thread. loadPage picks one of four query variants from the
 * syncMLS flag, the feature flags and the stored MLS credentials. The Matrix, IRES and Paragon
 * branches clear syncMLS, so later pages in the same run take the plain query. downloadStarted
 * blocks repeat runs, and only refresh resets it.
 */
package com.aldevex.contacts.network

import entity.ContactEntity
import androidx.lifecycle.MutableLiveData
import androidx.room.withTransaction
import app.agent.AgentContact
import app.brand.FeatureFlags
import state.ErrorState
import state.LoadingFlagStatus
import state.LoadingStatus
import state.SuccessState
import com.aldevex.viewmodel.ViewModelBase
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Optional
import com.aldevex.BaseApplication
import com.aldevex.ContactsForAgentIdQuery
import com.aldevex.ContactsForIresAgentIdQuery
import com.aldevex.ContactsForMatrixAgentIdQuery
import com.aldevex.ContactsForParagonAgentIdQuery
import com.aldevex.db.local.AppDatabase
import com.aldevex.security.util.Credentials
import com.aldevex.security.util.MlsAuthenticationUtil
import event.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger

/**
 * syncMLS and promptPassword are LiveData that this class both reads and writes, and every write
 * is done on Dispatchers.Main, which LiveData.value requires.
 */
class ContactsDownloader(private val database: AppDatabase,
                         private val client: ApolloClient,
                         private val syncMLS: MutableLiveData<Boolean>,
                         private val promptPassword: MutableLiveData<Event<Boolean>>,
                         val loading: ViewModelBase) {

    /**
     * Nothing in downloadContacts sets this back to false, so after the first run any later call
     * on the same instance returns at once until refresh clears it.
     */
    private var downloadStarted = false

    /**
     * Read once per instance; a missing agentId makes every page an ErrorState, which ends the
     * download.
     */
    private val agentId: String? by lazy {
        BaseApplication.getSharedPrefs().getString("agentId", null)
    }

    /**
     * Read lazily on first use, so mlsUsername and mlsPassword keep the first values read for the
     * life of this instance.
     */
    private val mlsCredentials: Credentials by lazy {
        MlsAuthenticationUtil.getCredentials()
    }

    private val mlsUsername: String? by lazy {
        mlsCredentials.username
    }

    private val mlsPassword: String? by lazy {
        mlsCredentials.password
    }

    /**
     * Clears the guard and raises syncMLS so the first page of the new run can take one of the
     * MLS-aware branches in loadPage.
     */
    suspend fun refresh() {
        downloadStarted = false
        withContext(Dispatchers.Main) { syncMLS.value = true }
        downloadContacts()
    }

    suspend fun downloadContacts() {
        // Makes overlapping or repeated calls no-ops while the flag is set.
        if (downloadStarted) return
        downloadStarted = true

        withContext(Dispatchers.Main) {
            loading.setStatus("contacts_list", LoadingFlagStatus(true))
        }

        var nextCursor: String? = null

        // Keeps paging while a next cursor is returned; an error ends paging
        do {
            // A null cursor fetches the first page. On ErrorState nextCursor is cleared, so a failure
            // on any page ends the loop.
            when (val status = loadPage(nextCursor)) {
                is SuccessState -> nextCursor = status.value as? String
                is ErrorState -> {
                    nextCursor = null
                    withContext(Dispatchers.Main) {
                        loading.setStatus("contacts_list", status)
                    }
                }
            }
        } while (nextCursor != null)

        withContext(Dispatchers.Main) {
            loading.setStatus("contacts_list", LoadingFlagStatus(false))
        }
    }

    /**
     * Branches are tested in order and the first match wins. For example, with syncMLS true,
     * Matrix off and IRES on, the IRES query runs even without credentials, and absent values are
     * sent as Optional.Absent. Any Exception from the query, the cursor handling or the database
     * write becomes an ErrorState, which ends paging.
     */
    private suspend fun loadPage(key: String?): LoadingStatus {
        return try {
            when {
                // Matrix and Paragon both need a username and a password. Because syncMLS is
                // cleared before the fetch, only the first page of a refresh uses this query.
                syncMLS.value == true && FeatureFlags.isMatrixEnabled() && mlsUsername != null && mlsPassword != null -> {
                    withContext(Dispatchers.Main) { syncMLS.value = false }
                    loadMatrixPage(key)
                }
                syncMLS.value == true && FeatureFlags.isIresEnabled() -> {
                    withContext(Dispatchers.Main) { syncMLS.value = false }
                    loadIresPage(key)
                }
                syncMLS.value == true && FeatureFlags.isParagonEnabled() && mlsUsername != null && mlsPassword != null -> {
                    withContext(Dispatchers.Main) { syncMLS.value = false }
                    loadParagonPage(key)
                }
                // This branch leaves syncMLS set. It posts a new prompt Event only when the
                // current event's content is not already true, and it still fetches with the plain
                // query.
                syncMLS.value == true && FeatureFlags.isPasswordPromptEnabled() -> {
                    if (promptPassword.value?.content != true) {
                        withContext(Dispatchers.Main) {
                            promptPassword.value = Event(FeatureFlags.isPasswordRequired())
                        }
                    }
                    loadPlainPage(key)
                }
                else -> {
                    loadPlainPage(key)
                }
            }
        } catch (error: Exception) {
            Logger.e(error)
            ErrorState(error)
        }
    }

    /**
     * Returns the next cursor only when hasNextPage is true. If the response has no data, an empty
     * list is saved and SuccessState(null) ends paging. For example, 3 contacts with one marked
     * hidden, plus hasNextPage true, stores 2 contacts and returns that page's endCursor.
     */
    private suspend fun loadMatrixPage(key: String?): LoadingStatus {
        if (agentId == null) return ErrorState(Throwable("Missing agent id"))
        val contactsQuery =
            ContactsForMatrixAgentIdQuery(agentId!!,
                Optional.presentIfNotNull(key),
                Optional.presentIfNotNull(mlsUsername),
                Optional.presentIfNotNull(mlsPassword))
        val contactsResp = withContext(Dispatchers.IO) { client.query(contactsQuery).execute() }

        val contactsPage = contactsResp.data?.agent?.contacts
        val nextKey = if (contactsPage?.pageInfo?.hasNextPage == true) {
            // A cursor that is not a String becomes null, which stops the loop.
            contactsPage.pageInfo.endCursor as? String
        } else {
            null
        }
        // Drops null entries and entries without agentContact. Only hidden == true is removed, so
        // contacts with a null hidden value are kept.
        val contacts = contactsPage?.list?.mapNotNull { it?.agentContact }?.toMutableList()
            ?.apply { removeIf { it.hidden == true } } ?: emptyList()

        saveToLocalDB(contacts)
        return SuccessState(nextKey)
    }

    /**
     * Same paging and filtering as loadMatrixPage, using the IRES query with optional credentials.
     */
    private suspend fun loadIresPage(key: String?): LoadingStatus {
        if (agentId == null) return ErrorState(Throwable("Missing agent id"))
        val contactsQuery =
            ContactsForIresAgentIdQuery(agentId!!,
                Optional.presentIfNotNull(key),
                Optional.presentIfNotNull(mlsUsername),
                Optional.presentIfNotNull(mlsPassword))
        val contactsResp = withContext(Dispatchers.IO) { client.query(contactsQuery).execute() }

        val contactsPage = contactsResp.data?.agent?.contacts
        val nextKey = if (contactsPage?.pageInfo?.hasNextPage == true) {
            contactsPage.pageInfo.endCursor as? String
        } else {
            null
        }
        val contacts = contactsPage?.list?.mapNotNull { it?.agentContact }?.toMutableList()
            ?.apply { removeIf { it.hidden == true } } ?: emptyList()

        saveToLocalDB(contacts)
        return SuccessState(nextKey)
    }

    /**
     * Same paging and filtering as loadMatrixPage, using the Paragon query.
     */
    private suspend fun loadParagonPage(key: String?): LoadingStatus {
        if (agentId == null) return ErrorState(Throwable("Missing agent id"))
        val contactsQuery =
            ContactsForParagonAgentIdQuery(agentId!!,
                Optional.presentIfNotNull(key),
                Optional.presentIfNotNull(mlsUsername),
                Optional.presentIfNotNull(mlsPassword))
        val contactsResp = withContext(Dispatchers.IO) { client.query(contactsQuery).execute() }

        val contactsPage = contactsResp.data?.agent?.contacts
        val nextKey = if (contactsPage?.pageInfo?.hasNextPage == true) {
            contactsPage.pageInfo.endCursor as? String
        } else {
            null
        }
        val contacts = contactsPage?.list?.mapNotNull { it?.agentContact }?.toMutableList()
            ?.apply { removeIf { it.hidden == true } } ?: emptyList()

        saveToLocalDB(contacts)
        return SuccessState(nextKey)
    }

    private suspend fun loadPlainPage(key: String?): LoadingStatus {
        if (agentId == null) return ErrorState(Throwable("Missing agent id"))
        // The plain query sends only the agent id and the cursor, with no MLS credentials.
        val contactsQuery = ContactsForAgentIdQuery(agentId!!, Optional.presentIfNotNull(key))
        val contactsResp = withContext(Dispatchers.IO) { client.query(contactsQuery).execute() }

        val contactsPage = contactsResp.data?.agent?.contacts
        val nextKey = if (contactsPage?.pageInfo?.hasNextPage == true) {
            contactsPage.pageInfo.endCursor as? String
        } else {
            null
        }
        val contacts = contactsPage?.list?.mapNotNull { it?.agentContact }?.toMutableList()
            ?.apply { removeIf { it.hidden == true } } ?: emptyList()

        saveToLocalDB(contacts)
        return SuccessState(nextKey)
    }

    /**
     * Each page is written in its own transaction, so pages saved before a later failure stay in
     * the database.
     */
    private suspend fun saveToLocalDB(contacts: List<AgentContact>) {
        database.withTransaction {
            database.contactDao.insertAll(contacts.map { ContactEntity(it) })
        }
    }
}
