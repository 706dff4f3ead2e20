/*
 * Lifecycle listener: implementers must supply onStop, while onStart defaults to doing nothing.
 */
package app.listeners

interface StartStopListener {

    fun onStart() {}

    fun onStop()

}
