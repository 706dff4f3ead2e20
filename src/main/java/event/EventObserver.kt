/*
 * A LiveData observer that takes the content of each event and skips events that were already
 * taken.
 */
package event

import androidx.lifecycle.Observer

/** Observes [Event]s and hands each content to [onEventUnhandledContent] only once. */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(value: Event<T>) {
        // When the event returns null, because it was already taken or its content is null, the
        // callback is not run.
        value.getContentIfNotHandled()?.let(onEventUnhandledContent)
    }
}
