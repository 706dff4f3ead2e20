package com.aldevex.contacts.vm

import app.agent.AgentContactDetail
import android.view.View
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.aldevex.chat.ChatClient
import com.aldevex.chat.models.ChatConversation
import com.aldevex.db.local.AppDatabase
import com.aldevex.util.TimeFormatter
import contacts.isHomeSpotterSource
import contacts.toContact
import dagger.hilt.android.lifecycle.HiltViewModel
import dev.jaldalix.ktx.mapWithUpdateAction
import entity.ContactEntity
import state.LoadingFlagStatus
import items.ContactItem
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger

@FlowPreview
@ExperimentalCoroutinesApi
@HiltViewModel
open class ContactDetailViewModel @Inject constructor(
    private val repository: ContactRepository,
    private val state: SavedStateHandle,
    appProps: AppProperties,
    private val db: AppDatabase,
    private val eventBus: EventBus
) : BaseFlowViewModel<BaseFlowViewModel.ViewState>(BaseFlowViewModel.ViewState(), appProps) {
    private class EmptyTextVisibilityObserver(private val target: MediatorLiveData<Int>) : Observer<String> {
        override fun onChanged(text: String) {
            // Only an empty text hides the view; a text of just spaces still shows it.
            this.target.value = if (text.isEmpty()) View.GONE else View.VISIBLE
        }
    }
    private class FabModeMapper(private val target: MediatorLiveData<FabMode>) :
        Observer<AgentContactDetail?> {
        override fun onChanged(detail: AgentContactDetail?) {
            target.value = when {
                // A HomeSpotter source wins over phone numbers, so such a contact always gets
                // MESSAGE even when it has numbers.
                detail?.isHomeSpotterSource == true -> {
                    FabMode.MESSAGE
                }
                // Without a HomeSpotter source, at least one phone number is needed to offer an
                // invite; a null detail gives NONE.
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
            // Keeps the two newest messages by last action time; a null conversation or message
            // list yields an empty list rather than null.
            return input?.messages?.sortedWith(compareByDescending { it.lastActionTime })?.take(2)?.map { message ->
                val participant = input.participants.find { it.uuid == message.senderUuid }
                val senderName: String? = message.senderName
                val time: String = TimeFormatter.format(message.lastActionTime)
                ContactItem(
                    titleText = time,
                    subtitleText = participant?.name,
                    subtitleTextVisibility = if (participant?.name?.isNotBlank() == true) View.VISIBLE else View.GONE,
                    contentText = message.text,
                    message = message
                )
            } ?: listOf()
        }
    }

    /** Drives our header view Visibility directly from it's text contents */
    private val headerTextTransform = MediatorLiveData<Int>()
    /** Maps this text into [target] as a visibility: gone while the text is empty, visible otherwise */
    private fun LiveData<String>.map(target: MediatorLiveData<Int>) {
        // Removing first lets this be called again on the same target, since adding a source that
        // is already present with a different observer throws.
        target.removeSource(this)
        target.addSource(this, EmptyTextVisibilityObserver(target))
    }

    /** The backing value of the [FabMode] presented in the UI for external consumers. */
    private val fabModel = MediatorLiveData<FabMode>()

    private var contact: SwitchMapLiveData<AgentContactDetail, String, AgentContactDetail> = args.id.switchMap(::fetchById)

    /**
     * Looks up the conversations of the contact's linked users and publishes the one with the
     * latest message, or null when there is none or the lookup fails.
     */
    val recentConversation: LiveData<ChatConversation?> =
        contact.switchMap { detail ->
            liveData<ChatConversation?> {
                try {
                    detail?.contactPhoneNumbers
                        ?.mapNotNull { phoneNumber -> phoneNumber?.userId }
                        ?.mapNotNull { userId ->
                            try {
                                // Fetches up to five messages and blocks this coroutine until the
                                // call finishes; a failure for one user is logged and skipped so
                                // the other users are still tried.
                                ChatClient.getInstance().getConversation(userId, 5, true).blockingGet()
                            } catch (e: Exception) {
                                Logger.e(e)
                                null
                            }
                        }
                        ?.maxByOrNull { conversation -> conversation.lastMessageSentAt.time }
                        ?.let { conversation -> emit(conversation) }
                        ?: emit(null)
                } catch (e: Exception) {
                    // Any failure outside the per-user calls still publishes null, so observers
                    // never keep a conversation from an earlier contact.
                    Logger.e(e)
                    emit(null)
                }
            }
        }

    /** List of recent message items */
    val messageItems: LiveData<List<ContactItem>> =
        recentConversation.map(MessageItemsMapper())

    /** Uses the first text when it isn't empty, else the second one, else an empty text */
    private val pickSubtitle: (String?, String?) -> String = { first, second ->
        first?.takeIf { it.isNotEmpty() } ?: second ?: ""
    }

    /**
     * Empty notes fall back to the spot id, so the header hides only when both are missing or
     * empty.
     */
    val subtitle: LiveData<String> = contact.map { detail -> pickSubtitle(detail?.notes, detail?.spotId) }

    /** Editable contact name, written back to the contact once the update delay has passed */
    val name = contact.mapWithUpdateAction(props.contactUpdateDelay, { it?.name }) { detail, value ->
        if (detail?.id != null) {
            // Name edits leave the notes flag off, so only the name is marked as changed while the
            // phone numbers flag keeps its default.
            updateContact(detail.copy(name = value), updateNotes = false)
        }
    }

    init {
        // Wires the header visibility to the subtitle, so the header is gone exactly while the
        // subtitle text is empty.
        subtitle.map(headerTextTransform)
        // The FAB mode follows every contact change, including a null detail.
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
            // A blank id means the contact was never stored, so there is nothing to write back and
            // the update is dropped.
            if (contact.id.isNotBlank()) {
                // Waits out the configured update delay before writing, so rapid edits are spaced
                // out instead of each reaching the repository at once.
                viewModelScope.launch(Dispatchers.Default) {
                    delay(props.contactUpdateDelay)
                }.join()
                repository.update(
                    id = contact.id,
                    updatePhoneNumbers = updatePhoneNumbers,
                    updateContactData = updateNotes,
                    name = contact.name,
                    notes = contact.notes.orEmpty()
                )
            }
        }
    }

    /** Notifies listeners on the main thread that the contact was updated */
    private fun updateHSContact() {
        viewModelScope.launch {
            onMain {
                // The event is posted on the main thread, where its listeners are expected to run.
                eventBus.post("update_contact", LoadingFlagStatus(true))
            }
        }
    }

    /** Stores the contact in the local database */
    private suspend fun saveToLocalDB(database: AppDatabase, contact: AgentContactDetail) {
        val insert: suspend () -> Unit = {
            database.contactDao().insert(ContactEntity(contact.toContact()))
        }
        insert()
    }

    /** Prefetch the details record from the data layer and present the empty model if no hit in cache */
    private fun fetchById(id: String): LiveData<AgentContactDetail> = liveData(Dispatchers.Main) {
        // An id ending in an asterisk is looked up by name in the local database with the asterisk
        // removed; any other id goes to the repository.
        val contact: AgentContactDetail? = if (id.endsWith("*")) {
            db.contactDao().getContactDetailByName(id.removeSuffix("*"))
        } else {
            repository.getAgentDetailById(id)
        }
        emit(detailFactory.create(contact))
    }
}
