/*
 * Models an onboarding step that shows one message as coming from the current participant and then
 * passes control to the next onboarding action. A message is built either from a server JSON
 * array, taking the text at index 1 and a random UUID as its id, or from explicit fields when it
 * is restored from a parcel. evaluate only reports the message to the listener, and the chain
 * moves on only when onEvent forwards the event value to the stored next action. writeToParcel and
 * CREATOR must read and write the same fields in the same order.
 */
package com.aldevex.chat.on_boarding.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.aldevex.chat.ChatService
import com.aldevex.chat.exceptions.ChatPermissionException
import com.aldevex.chat.models.ChatMessage
import java.util.Date
import java.util.UUID

class OnBoardingMessage : ChatMessage, OnBoardingAction, OnBoardingEventListener {

    override fun getType() = OnBoardingAction.ActionType.MESSAGE

    private var mNext: OnBoardingAction? = null

    constructor(
        serverMessage: JsonArray,
        next: OnBoardingAction
    ) : super(
        ChatService.getInstance().getCurrentParticipant(),
        try {
            // The message text is read from index 1 of the server message
            serverMessage.get(1)?.asString
        } catch (ex : Exception) {
            // Any exception while reading the text, such as an array shorter than two elements or
            // a non-string value, leaves the text null and construction still succeeds.
            null
        },
        UUID.randomUUID().toString()
    ) {
        mNext = next
    }

    internal constructor(message: String?, id: String?, next: OnBoardingAction?, time: Date?) : super(
        ChatService.getInstance().getCurrentParticipant(),
        message,
        id,
        time
    ) {
        mNext = next
    }

    @Throws(ChatPermissionException::class)
    override fun evaluate(
        state: JsonElement,
        listener: OnBoardingAction.OnBoardingActionListener
    ) {
        // Does not call the next action: it hands itself to the listener with the flag set to
        // true. The chain continues only through onEvent.
        listener.onActionReceived(this, state, true)
    }

    @Throws(ChatPermissionException::class)
    override fun onEvent(value: JsonElement, listener: OnBoardingAction.OnBoardingActionListener, dirty: Boolean) {
        // The event value becomes the state passed to the next action. With no next action this
        // throws ChatPermissionException(true).
        mNext?.let {
            it.evaluate(value, listener)
        } ?: throw ChatPermissionException(true)
    }

    fun getCharacterCount(): Int {
        // Kotlin length counts UTF-16 code units, so an emoji outside the Basic Multilingual Plane
        // counts as two.
        return text.length
    }

    // region Parcelable
    override fun describeContents() = 0

    /**
     * The write order (text, id, time in epoch millis, next action) must match the reads in
     * createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(messageId)
        parcel.writeLong(sentTime.time)
        parcel.writeParcelable(mNext, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OnBoardingMessage> =
            object : Parcelable.Creator<OnBoardingMessage> {
                override fun createFromParcel(parcel: Parcel): OnBoardingMessage {
                    val message = parcel.readString()
                    val id = parcel.readString()
                    val time = parcel.readLong()
                    // If a null next action was written, a no-op OnBoardingUnknown is used
                    // instead. onEvent on a restored message then ends quietly rather than
                    // throwing.
                    val next = parcel.readParcelable<OnBoardingAction>(OnBoardingAction::class.java.classLoader)
                        ?: object: OnBoardingUnknown() {
                            override fun evaluate(
                                state: JsonElement,
                                listener: OnBoardingAction.OnBoardingActionListener
                            ) { }
                        }
                    return OnBoardingMessage(message, id, next, Date(time))
                }

                override fun newArray(size: Int) = arrayOfNulls<OnBoardingMessage>(size)
            }
    }
    // endregion Parcelable
}
