/*
 * Keeps a WebSocket open to a signaling server, turns incoming JSON frames into WebRTC signal
 * messages or task assignments, and sends offers, answers, ICE candidates and hangups back over
 * the same socket. connect stores the server URL, token and node id, stops any earlier loop,
 * registers with ConnectionManager and starts a reconnect loop with exponential backoff. While a
 * socket is open, the loop publishes it in wsSession and sets isConnected. The send methods read
 * wsSession and drop the message when it is null. ConnectionManager callbacks can force a fresh
 * connect using the stored values.
 */
package com.raldenor.data.p2p.webrtc

import com.raldenor.core.common.util.Logger
import com.raldenor.core.connectivity.manager.ConnectionHandler
import com.raldenor.core.connectivity.manager.ConnectionManager
import com.raldenor.core.connectivity.model.NetworkConnectionType
import com.raldenor.core.connectivity.model.NetworkQuality
import com.raldenor.domain.p2p.model.SignalMessage
import com.raldenor.domain.p2p.model.SignalType

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText

import java.net.URLEncoder
import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Singleton
class SignalingClient @Inject constructor(
    private val connectionManager: ConnectionManager
) : ConnectionHandler {
    /**
     * Unknown keys from the server are skipped instead of failing the decode, and encodeDefaults
     * writes fields that hold their default values into outgoing messages.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
    }

    private val httpClient = HttpClient(OkHttp) {
        install(WebSockets) {
            // Ktor pings the server every 30 seconds while a session is open.
            pingInterval = 30_000
        }
    }

    /**
     * nodeId becomes the from field of sent messages; lastServerUrl and lastToken stay empty until
     * connect runs, and onReconnectRequired checks them for that.
     */
    private var nodeId = ""
    private var lastServerUrl = ""
    private var lastToken = ""
    private var connectJob: Job? = null

    /**
     * With no replay, signals emitted while nobody collects are lost; once 64 items are
     * unconsumed, emit suspends and so stalls the socket read loop.
     */
    private val _messages = MutableSharedFlow<SignalMessage>(extraBufferCapacity = 64)
    val messages: SharedFlow<SignalMessage> = _messages.asSharedFlow()

    private val _taskAssignments = MutableSharedFlow<TaskAssignment>(extraBufferCapacity = 16)
    val taskAssignments: SharedFlow<TaskAssignment> = _taskAssignments.asSharedFlow()

    /**
     * Non-null only while a socket is open inside the connect loop; it is cleared on every exit
     * from the session and by both disconnect methods.
     */
    internal var wsSession: DefaultClientWebSocketSession? = null

    private val _isConnected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    suspend fun connect(serverUrl: String, token: String, nodeId: String) {
        this.nodeId = nodeId
        this.lastServerUrl = serverUrl
        this.lastToken = token

        // Cancels any earlier loop and unregisters this handler, so the registration below happens
        // once per connect.
        disconnect()

        connectionManager.registerHandler(this@SignalingClient)

        // The loop runs in its own scope, not the caller's, so connect returns right after
        // launching it; only cancelling connectJob stops it.
        connectJob = CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            // Backoff grows 1000, 2000, 4000, 8000, 16000 ms, then stays at the 30000 ms cap.
            var retryDelay = 1000L
            val maxRetryDelay = 30000L

            while (isActive) {
                try {
                    val wsUrl = buildWsUrl(serverUrl, token, nodeId)
                    Logger.i("SignalingClient connecting to $serverUrl")

                    // This block lasts as long as the session; when it returns, the socket is
                    // closed and control falls through to the reconnect step.
                    httpClient.webSocket(wsUrl) {
                        wsSession = this
                        _isConnected.value = true
                        // A successful open resets the backoff, so the next drop waits 1 second
                        // again.
                        retryDelay = 1000L
                        Logger.i("SignalingClient connected successfully")

                        try {
                            for (frame in incoming) {
                                when (frame) {
                                    is Frame.Text -> {
                                        val text = frame.readText()
                                        handleTextFrame(text)
                                    }
                                    is Frame.Close -> {
                                        Logger.i("SignalingClient received close frame")
                                        // A close frame ends the read loop like a normal drop,
                                        // which leads to a reconnect attempt.
                                        break
                                    }
                                    else -> {}
                                }
                            }
                        } catch (e: CancellationException) {
                            // Cancellation is rethrown so that disconnect stops the loop instead
                            // of having it logged as a read error and retried.
                            throw e
                        } catch (e: Exception) {
                            Logger.e("SignalingClient read error: ${e.message}", e)
                        }
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Logger.e("SignalingClient connection failed: ${e.message}", e)
                }

                // Runs after every session end or failed attempt, so senders see no session during
                // the backoff wait.
                _isConnected.value = false
                wsSession = null

                // Skips the wait once the job is cancelled.
                if (!isActive) break

                Logger.i("SignalingClient reconnecting in ${retryDelay}ms...")
                delay(retryDelay)
                retryDelay = (retryDelay * 2).coerceAtMost(maxRetryDelay)
            }
        }
    }

    private fun buildWsUrl(serverUrl: String, token: String, nodeId: String): String {
        val separator = if (serverUrl.contains("?")) "&" else "?"
        // Encoding keeps a token or node id that contains & or = from splitting into extra query
        // parameters.
        val encodedToken = URLEncoder.encode(token, "UTF-8")
        val encodedNodeId = URLEncoder.encode(nodeId, "UTF-8")
        return "$serverUrl${separator}token=$encodedToken&node_id=$encodedNodeId"
    }

    /**
     * Decodes the outer wrapper and routes on its type; a malformed frame is logged and dropped,
     * and the read loop goes on.
     */
    internal suspend fun handleTextFrame(text: String) {
        try {
            val wsMsg = json.decodeFromString<WsSignalMessage>(text)
            when (wsMsg.type) {
                "offer" -> {
                    emitSignal(SignalType.OFFER, wsMsg)
                }
                "answer" -> {
                    emitSignal(SignalType.ANSWER, wsMsg)
                }
                "ice_candidate" -> {
                    emitSignal(SignalType.ICE_CANDIDATE, wsMsg)
                }
                "hangup" -> {
                    emitSignal(SignalType.HANGUP, wsMsg)
                }
                "pong" -> {}
                "task_assigned" -> {
                    // For task_assigned, the payload string is itself JSON and is decoded a second
                    // time; a failure here only drops that one assignment.
                    try {
                        val assignment = json.decodeFromString<TaskAssignment>(wsMsg.payload)
                        _taskAssignments.emit(assignment)
                        Logger.i("SignalingClient received task assignment: ${assignment.task_id}")
                    } catch (e: Exception) {
                        Logger.e("SignalingClient failed to parse task assignment: ${e.message}", e)
                    }
                }
                else -> {
                    Logger.w("SignalingClient unknown message type: ${wsMsg.type}")
                }
            }
        } catch (e: Exception) {
            Logger.e("SignalingClient parse error for frame: ${e.message}", e)
        }
    }

    /**
     * Copies the wire fields into the domain SignalMessage; this suspends if the 64-item buffer is
     * full.
     */
    private suspend fun emitSignal(type: SignalType, wsMsg: WsSignalMessage) {
        _messages.emit(
            SignalMessage(
                type = type,
                sessionId = wsMsg.session_id,
                from = wsMsg.from,
                to = wsMsg.to,
                payload = wsMsg.payload
            )
        )
    }

    suspend fun sendOffer(sessionId: String, sdp: String) {
        sendMessage("offer", sessionId, sdp)
    }

    suspend fun sendAnswer(sessionId: String, sdp: String) {
        sendMessage("answer", sessionId, sdp)
    }

    suspend fun sendIceCandidate(sessionId: String, candidate: String) {
        sendMessage("ice_candidate", sessionId, candidate)
    }

    suspend fun sendHangup(sessionId: String) {
        // A hangup carries no payload, so an empty string is sent.
        sendMessage("hangup", sessionId, "")
    }

    private suspend fun sendMessage(type: String, sessionId: String, payload: String) {
        // Reading the field once into a local avoids a null between the check and the send if the
        // loop clears wsSession at that moment.
        val session = wsSession
        if (session == null) {
            Logger.w("SignalingClient not connected, cannot send $type message")
            return
        }

        try {
            val msg = WsSignalMessage(
                type = type,
                from = nodeId,
                session_id = sessionId,
                payload = payload
            )
            val jsonStr = json.encodeToString(msg)
            session.send(Frame.Text(jsonStr))
            Logger.d("SignalingClient sent $type for session $sessionId")
        } catch (e: Exception) {
            Logger.e("SignalingClient send error: ${e.message}", e)
        }
    }

    /**
     * Non-suspending, so it sends no close frame; cancelling the job ends the webSocket block,
     * which closes the socket.
     */
    fun disconnect() {
        connectionManager.unregisterHandler(this)
        connectJob?.cancel()
        connectJob = null
        wsSession = null
        _isConnected.value = false
        Logger.i("SignalingClient disconnected")
    }

    suspend fun disconnectAsync() {
        connectionManager.unregisterHandler(this)
        val session = wsSession
        if (session != null) {
            try {
                // Waits at most 2000 ms for the close handshake; on timeout the result is null and
                // teardown goes on anyway.
                withTimeoutOrNull(2000) {
                    session.close(CloseReason(CloseReason.Codes.NORMAL, "Client disconnect"))
                }
            } catch (e: Exception) {
                Logger.e("SignalingClient close error: ${e.message}", e)
            }
        }
        connectJob?.cancel()
        connectJob = null
        wsSession = null
        _isConnected.value = false
        Logger.i("SignalingClient disconnected gracefully")
    }

    override suspend fun onReconnectRequired(reason: String) {
        Logger.i("SignalingClient: reconnect required - $reason")
        // Does nothing if connect has never run, because there is nothing to reconnect to.
        if (lastServerUrl.isNotEmpty() && lastToken.isNotEmpty()) {
            try {
                wsSession?.close(CloseReason(CloseReason.Codes.GOING_AWAY, reason))
            } catch (e: Exception) {
                Logger.e("SignalingClient: error closing session - ${e.message}", e)
            }
            wsSession = null
            _isConnected.value = false
            connectJob?.cancel()
            // connect calls disconnect again, which unregisters and re-registers this handler, and
            // then starts a new loop whose backoff begins at 1 second.
            connect(lastServerUrl, lastToken, nodeId)
        }
    }

    /**
     * Only logs; the connection is left as it is.
     */
    override fun onQualityDegraded(quality: NetworkQuality) {
        Logger.w("SignalingClient: network quality degraded to $quality")
    }

    /**
     * Only logs the disconnect count; reconnecting is left to the loop and to onReconnectRequired.
     */
    override fun onUnstableNetwork(type: NetworkConnectionType, disconnectCount: Int) {
        Logger.w("SignalingClient: unstable network $type, disconnects: $disconnectCount")
    }
}
