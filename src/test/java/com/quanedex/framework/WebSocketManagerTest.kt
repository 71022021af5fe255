/*
 * Runs the WebSocketManager singleton against the mock server, with two WebSocket upgrades queued.
 * The server-side listener records each socket it opens and each text the client sends, and greets
 * every new socket with a connect_success event. The test expects the client to send back
 * something containing the id of each event it gets. It also expects an unread_msg event to reach
 * the receiver registered for UNREAD_MSG_EVENT. After pings stop, the manager should open a second
 * socket, over which send then works.
 */
package com.quanedex.framework

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.quanedex.framework.data.net.webscoket.MessageReceiver
import com.quanedex.framework.data.net.webscoket.WebSocketManager
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkTestApp::class)
class WebSocketManagerTest {
    /**
     * These lists are thread-safe because OkHttp's server-side listener adds to them from its own
     * threads while the test thread reads them.
     */
    private val received = CopyOnWriteArrayList<String>()
    private val sockets = CopyOnWriteArrayList<WebSocket>()

    private fun serverSocket() = MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            sockets += webSocket
            // The id is numbered by socket count: c1 for the first connection and c2 for the
            // reconnect. The later awaits look for these ids in what the client sends back.
            webSocket.send("{\"event\":\"connect_success\",\"id\":\"c${sockets.size}\",\"error_code\":0,\"message\":\"\",\"timestamp\":1}")
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            received += text
        }
    })

    @Test
    fun acknowledgesDeliversEventsAndReconnectsWhenPingsStop() {
        TestNet.init(RuntimeEnvironment.getApplication())
        // One upgrade serves the first connection and one serves the reconnect.
        repeat(2) { TestNet.server.enqueue(serverSocket()) }
        val manager = WebSocketManager.getInstance()
        manager.setConf(100, 5, 500, 1000)
        val unread = CopyOnWriteArrayList<String>()
        manager.registerReceiver("test", object : MessageReceiver(WebSocketManager.UNREAD_MSG_EVENT) {
            override fun onMessage(msg: String) {
                unread += msg
            }
        })
        manager.init()

        TestNet.await { received.any { it.contains("c1") } }
        sockets[0].send("{\"event\":\"unread_msg\",\"id\":\"u1\",\"data\":{\"count\":3}}")
        // Waits both for delivery to the receiver and for the client's reply that carries u1.
        TestNet.await { unread.isNotEmpty() && received.any { it.contains("u1") } }
        assertTrue(unread[0].contains("\"count\":3"))

        sockets[0].send("{\"event\":\"ping\",\"id\":\"p1\",\"data\":\"hi\"}")
        TestNet.await { received.any { it.contains("p1") } }
        // Answering the ping does not open another connection.
        assertEquals(1, sockets.size)
        // no ping within the timeout: the manager opens a new socket
        TestNet.await {
            // Each pass moves the main looper's clock forward 100 ms, so delayed work posted there
            // comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            sockets.size >= 2 && received.any { it.contains("c2") }
        }
        // send is expected to return true once the new socket is open, and the server receives the
        // text unchanged.
        assertTrue(manager.send("{\"hello\":1}"))
        TestNet.await { received.contains("{\"hello\":1}") }
        // The manager is a singleton, so the receiver is removed to keep it out of later tests.
        manager.unregisterReceiver("test")
    }
}
