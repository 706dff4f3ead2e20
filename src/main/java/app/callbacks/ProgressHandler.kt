/*
 * Callback contract that takes a progress action on NetworkLogEntry and a cancel producer.
 */
package app.callbacks

import app.log.NetworkLogEntry
import function.types.Producer
import function.types.ViewAction

interface ProgressHandler {

    fun handle(onProgress: ViewAction<NetworkLogEntry>, onCancel: Producer<Unit>)

}
