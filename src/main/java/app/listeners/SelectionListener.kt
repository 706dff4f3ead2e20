/*
 * Listener notified with the NetworkLogEntry that was selected.
 */
package app.listeners

import app.log.NetworkLogEntry

interface SelectionListener {

    fun accept(selected: NetworkLogEntry)

}
