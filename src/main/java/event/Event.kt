package event

/**
 * A one-shot value for LiveData: observers take the content once through [getContentIfNotHandled]
 * (or [content]), so a configuration change or a second observer does not act on it again;
 * [peekContent] reads it without taking it.
 */
open class Event<out T>(private val value: T) {
    var hasBeenHandled = false
        private set

    /** The content, or null once it has been taken. */
    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return value
    }

    val content: T?
        get() = getContentIfNotHandled()

    fun peekContent(): T = value
}
