/*
 * Single-method listener that receives one LogEntry at a time.
 */
package app.listeners

import app.log.LogEntry

interface ItemListener {

    fun accept(item: LogEntry)

}
