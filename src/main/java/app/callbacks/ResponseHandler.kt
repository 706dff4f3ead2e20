/*
 * Callback contract: one action receives a LogEntry response, another receives an error string.
 */
package app.callbacks

import app.log.LogEntry
import function.types.ViewAction

interface ResponseHandler {

    fun handle(onResponse: ViewAction<LogEntry>, onError: ViewAction<String>)

}
