/*
 * Builds paging sources of stored contacts whose name matches the current query text, and
 * invalidates the latest source when the query or filter changes. Each createPagingSource call
 * replaces the stored source, so later invalidations reach only the newest one. observe must be
 * called with a lifecycle owner before any invalidation happens. Query changes are debounced by
 * 250 ms on the given scope, while filter changes invalidate at once.
 */
package com.aldevex.contacts.network

import app.agent.AgentContact
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagingSource
import com.aldevex.viewmodel.ViewModelBase
import com.apollographql.apollo3.ApolloClient
import com.aldevex.BaseApplication
import dev.jaldalix.ktx.liveDataOf
import entity.ContactEntity
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ContactsDataSourceFactory(
    private val scope: CoroutineScope,
    private val loading: ViewModelBase,
    private val queryText: LiveData<String>,
    private val filter: LiveData<(AgentContact) -> Boolean>
) {
    @Inject lateinit var apolloClient: ApolloClient

    private var pagingSource: PagingSource<Int, ContactEntity>? = null

    init {
        BaseApplication.getInstance().appComponent.inject(this)
    }

    private var query: String = ""

    private val isLoading: MutableLiveData<Boolean> = liveDataOf(true)

    fun createPagingSource(): PagingSource<Int, ContactEntity> {
        val dao = BaseApplication.getInstance().database.contactDao
        // The text is wrapped in % wildcards for a LIKE match, so "ann" becomes "%ann%" and
        // matches any name containing it.
        val pagingSource = dao.pagingSourceByName("%${queryText.value}%")
        this.pagingSource = pagingSource
        return pagingSource
    }

    fun getPagingSource(): PagingSource<Int, ContactEntity>? {
        return pagingSource
    }

    fun observe(lifecycleOwner: LifecycleOwner) {
        // This job is local to the observe call and shared by the observer lambda, so each call
        // keeps its own debounce.
        var invalidateJob: Job? = null
        queryText.observe(lifecycleOwner) {
            // Compares against the last applied text, not the last seen one, so repeated emissions
            // of an already applied query do nothing.
            if (query != it) {
                // Cancelling the pending job means only the last text typed within 250 ms leads to
                // an invalidation.
                invalidateJob?.cancel()
                invalidateJob = scope.launch {
                    // debounce
                    delay(250)
                    query = it
                    // Invalidation tells Paging to request a fresh source, and that source reads
                    // queryText at that moment.
                    getPagingSource()?.invalidate()
                }
            }
        }
        filter.observe(lifecycleOwner) { onFilterChanged(it) }
    }

    private fun onFilterChanged(action: (AgentContact) -> Boolean) {
        pagingSource?.invalidate()
    }
}
