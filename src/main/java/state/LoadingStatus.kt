/*
 * A small hierarchy of loading states that a screen can switch over: a loading flag, a success
 * carrying any value, and an error with an optional cause and user message.
 */
package state

import com.aldevex.util.loading.UserMessage

/** The state of one loading operation, as shown by the screen that started it. */
abstract class LoadingStatus

/** The operation is running ([isLoading] true) or has stopped. */
data class LoadingFlagStatus(val isLoading: Boolean) : LoadingStatus()

/** The operation finished with [value]. */
data class SuccessState(val value: Any?) : LoadingStatus() {
    /**
     * The same value as value, under a second name.
     */
    val data: Any?
        get() = value
}

/** The operation failed with [throwable]; [message] is what the user is told, if anything. */
data class ErrorState(
    val throwable: Throwable? = null,
    val message: UserMessage? = null
) : LoadingStatus()
