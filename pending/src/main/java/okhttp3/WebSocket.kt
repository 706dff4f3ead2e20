package okhttp3

import okio.ByteString

/**
 * Each send or close returns a Boolean instead of throwing.
 */
interface WebSocket {

    /**
     * Attempts to send a message.
     */
    fun send(text: String?): Boolean

    /**
     * Attempts to send a message.
     */
    fun send(bytes: ByteString?): Boolean

    /**
     * Attempts to initiate a shutdown of this web socket.
     */
    fun close(code: Int, reason: String?): Boolean

    /**
     * The request, the listener and the result are all nullable here.
     */
    interface Factory {
        /**
         * Returns a new web socket..
         */
        fun newWebSocket(request: Request?, listener: WebSocketListener?): WebSocket?
    }
}
