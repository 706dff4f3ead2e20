/*
 * Lifecycle listener: implementers must supply onPause, while onResume defaults to doing nothing.
 */
package app.listeners

interface PauseResumeListener {

    fun onResume() {}

    fun onPause()

}
