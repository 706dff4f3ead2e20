/*
 * Kotlin wrappers that pass no format arguments, so messages reach Logger unformatted and a
 * throwable receiver is logged with its stack trace.
 */
package logging

/** Kotlin shorthands over [Logger]. */
fun info(message: String) = Logger.info(message)

fun warn(message: String) = Logger.warn(message)

fun Throwable.error() = Logger.error(this)

fun Throwable.logError(message: String) = Logger.logError(this, message)

fun Throwable.logException() = Logger.logException(this)
