/*
 * Base fragment that owns a WebSocket client and forwards its open, message, close and error
 * events to abstract hooks implemented by subclasses. connectSocket builds a new client from
 * SOCKET_URL and starts connecting. closeSocket needs connectSocket to have run first, because
 * otherwise the !! on a null client throws.
 */
package com.calroza.sports

import com.calroza.sports.utils.BaseFragment
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import java.net.URI

abstract class SocketBaseFragment : BaseFragment() {

    abstract fun onSocketOpen(serverHandshake: ServerHandshake)

    abstract fun onScoreUpdate(response: String)

    abstract fun onSocketClose(code: Int, reason: String, remote: Boolean)

    abstract fun onSocketError(e: Exception)

    /**
     * The address is read from the sports.socket.url system property, with a built-in default used
     * when the property is unset.
     */
    val SOCKET_URL = System.getProperty("sports.socket.url", "wss://socket-server.example/api/ws")
    var mWebSocketClient: WebSocketClient? = null

    protected fun connectSocket() {
        val uri = URI(SOCKET_URL)
        // The client calls these callbacks on its own thread, not the main thread, so hooks that
        // touch views must switch threads.
        mWebSocketClient = object : WebSocketClient(uri) {
            override fun onOpen(serverHandshake: ServerHandshake) {
                onSocketOpen(serverHandshake)
            }

            override fun onMessage(message: String) {
               onScoreUpdate(message)
            }

            override fun onClose(code: Int, reason: String, remote: Boolean) {
               onSocketClose(code, reason, remote)
            }

            override fun onError(e: Exception) {
               onSocketError(e)
            }
        }
        // connect() returns without waiting for the connection; onSocketOpen is the signal that
        // the socket is ready.
        mWebSocketClient!!.connect()
    }

    protected fun closeSocket() {
        mWebSocketClient!!.close()
    }

}
