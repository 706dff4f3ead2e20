package com.aldevex.contacts.vm

import app.agent.AgentContactDetail
import androidx.lifecycle.LiveDataScope
import app.brand.FeatureFlags
import com.apollographql.apollo3.api.Optional
import com.aldevex.DetailForContactIdQuery
import com.aldevex.DetailForMatrixContactIdQuery
import com.aldevex.DetailForParagonContactIdQuery
import com.aldevex.DetailForIresContactIdQuery
import com.aldevex.security.util.Credentials
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger

/**
 * Performs the network fetch that populates a contact detail. The flow logic is:
 *
 * 1. Without a contact id, an empty detail is emitted and nothing is queried.
 * 2. If Paragon is enabled and the credentials check passes, query Paragon with the credentials.
 * 3. Otherwise, if MLS is enabled and the credentials check passes, query MLS with the credentials.
 * 4. Otherwise, if Matrix is enabled and the credentials check passes, query Matrix with the credentials.
 * 5. Otherwise, use the standard contact query.
 *
 * A response with errors is handed to the model on the main thread; otherwise its detail is emitted.
 */
class NetworkContactCollector(private val model: ContactDetailViewModel, private val credentials: Credentials) {

    /**
     * Any exception from the query or the callbacks, other than cancellation, is logged and handed
     * to the model as an error on the main thread.
     */
    suspend operator fun invoke(collector: LiveDataScope<AgentContactDetail?>) {
        val id = model.getContactId()
        // A missing id emits a detail with every field null or empty, so observers still get a
        // value without any network call.
        if (id == null) {
            collector.emit(
                AgentContactDetail(
                    null, null, null, null, null, null, null,
                    emptyList(), emptyList(), emptyList(), emptyList(), emptyList()
                )
            )
            return
        }
        // The model callbacks run on the main thread; emitting to the LiveDataScope does not need
        // the switch.
        withContext(Dispatchers.Main) { model.networkContactStarted(collector) }
        try {
            when {
                // Branches are tried in this order and only the first match runs, so with several
                // flags on, Paragon wins over MLS and MLS over Matrix.
                FeatureFlags.isParagonEnabled() && credentials.isComplete() -> {
                    val result = model.client
                            .query(DetailForParagonContactIdQuery(id, Optional.present(credentials.username), Optional.present(credentials.password)))
                            .execute()
                    if (result.hasErrors()) {
                        withContext(Dispatchers.Main) { model.networkContactParagonFailed(collector) }
                    }
                    else {
                        // A response without errors can still carry a null contact, and that null
                        // is emitted as is.
                        collector.emit(result.data?.contact?.agentContactDetail)
                        // The detail is emitted before the loaded callback, so the callback runs
                        // after observers have the new value.
                        withContext(Dispatchers.Main) { model.networkContactLoaded(collector) }
                    }
                }

                FeatureFlags.isMlsEnabled() && credentials.isComplete() -> {
                    val result = model.client
                            .query(DetailForIresContactIdQuery(id, Optional.present(credentials.username), Optional.present(credentials.password)))
                            .execute()

                    if (result.hasErrors()) {
                        withContext(Dispatchers.Main) { model.networkContactIresFailed(collector) }
                    }
                    else {
                        collector.emit(result.data?.contact?.agentContactDetail)
                        withContext(Dispatchers.Main) { model.networkContactLoaded(collector) }
                    }
                }

                FeatureFlags.isMatrixEnabled() && credentials.isComplete() -> {
                    val query = DetailForMatrixContactIdQuery(id, Optional.present(credentials.username), Optional.present(credentials.password))
                    val result = model.client.query(query).execute()
                    if (result.hasErrors()) {
                        withContext(Dispatchers.Main) { model.networkContactMatrixFailed(collector) }
                    }
                    else {
                        collector.emit(result.data?.contact?.agentContactDetail)
                        withContext(Dispatchers.Main) { model.networkContactLoaded(collector) }
                    }
                }

                else -> {
                    // The standard query takes only the id and sends no credentials.
                    val result = model.client.query(DetailForContactIdQuery(id)).execute()
                    // On error nothing is emitted, so the last emitted value stays in place.
                    if (result.hasErrors()) {
                        withContext(Dispatchers.Main) { model.networkContactFailed(collector) }
                    }
                    else {
                        collector.emit(result.data?.contact?.agentContactDetail)
                        withContext(Dispatchers.Main) { model.networkContactLoaded(collector) }
                    }
                }
            }
        }
        catch (e: CancellationException) {
            throw e
        }
        catch (e: Exception) {
            Logger.e(e)
            withContext(Dispatchers.Main) { model.networkContactFailed(collector) }
        }
    }
}
