/*
 * Keeps one OkHttp websocket to the support messaging endpoint alive and turns its JSON frames
 * into typed events. connect starts a single coroutine loop that checks the token, resolves an
 * auth query parameter, opens the socket and suspends until the listener reports a close or
 * failure; it then backs off and retries until disconnect clears shouldRun. Outbound commands go
 * through sendCommand, which writes to the live socket or parks non-join commands in a bounded
 * queue. onOpen re-joins the remembered conversation and drains that queue. Incoming frames are
 * flattened into ServerEvent and pushed to the events flow.
 */
package com.raldenor.feature.support

import com.raldenor.core.network.auth.TokenProvider
import com.raldenor.core.network.retrofit.ApiEndpointResolver
import com.raldenor.core.network.websocket.ManagedWebSocketConnection
import com.raldenor.core.network.websocket.WsTicketProvider
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * Live messaging websocket client for support conversations.
 *
 * Responsibilities:
 * - Connect/reconnect to /api/v2/messaging/ws.
 * - Authenticate using the auth query parameter supplied by [WsTicketProvider].
 * - Join a conversation room and send typing/read-receipt events.
 * - Emit parsed server events as a stream for consumers.
 */
@Singleton
class SupportMessagingWebSocketClient @Inject constructor(
    private val tokenProvider: TokenProvider,
    private val wsTicketProvider: WsTicketProvider
) : ManagedWebSocketConnection {

    override val tag: String = "SupportWS"

    /**
     * Connecting is set when no socket has been created yet, and Reconnecting when an earlier
     * socket reference still exists or the loop is about to retry.
     */
    sealed class ConnectionState {
        data object Disconnected : ConnectionState()
        data object Connecting : ConnectionState()
        data object Connected : ConnectionState()
        data object Reconnecting : ConnectionState()
    }

    /**
     * Every field except event is optional, because handleIncomingEvent reads each one from the
     * top level or from the nested payload object, whichever has it.
     */
    data class ServerEvent(
        val event: String,
        val conversationId: String? = null,
        val seq: Long? = null,
        val typing: Boolean? = null,
        val userId: String? = null,
        val eventVersion: Int? = null,
        val payload: Map<String, Any?> = emptyMap()
    )

    /**
     * SupervisorJob keeps a failed child coroutine from cancelling the scope, so the loop and the
     * isConnected sharing survive each other's errors.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * A read timeout of 0 disables the read deadline, so a quiet conversation is not dropped; the
     * 30 s ping interval is what keeps the link checked instead.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .pingInterval(30, TimeUnit.SECONDS)
        .build()

    /**
     * These fields are plain vars written from the caller's thread, the loop coroutine and OkHttp
     * listener threads.
     */
    private var webSocket: WebSocket? = null
    private var reconnectLoopStarted = false
    private var loopJob: Job? = null
    private var shouldRun = false
    private var joinedConversationId: String? = null

    private val _connectionState = MutableStateFlow<ConnectionState>(ConnectionState.Disconnected)
    val connectionState: StateFlow<ConnectionState> = _connectionState.asStateFlow()

    /**
     * Eagerly starts collecting at construction, so the value tracks connectionState even before
     * anyone subscribes.
     */
    override val isConnected: StateFlow<Boolean> = _connectionState
        .map { it is ConnectionState.Connected }
        .stateIn(scope, SharingStarted.Eagerly, false)

    /**
     * Without a replay cache, events emitted while nothing collects are not kept; with slow
     * collectors, tryEmit fails once the 128 extra slots are full, and that frame is dropped.
     */
    private val _events = MutableSharedFlow<ServerEvent>(extraBufferCapacity = 128)
    val events: SharedFlow<ServerEvent> = _events.asSharedFlow()

    /**
     * Backoff delay between reconnect attempts. It doubles after each attempt and goes back to 1 s
     * on onOpen, at loop start and on forceReconnect.
     */
    @Volatile
    private var retryDelayMs = 1_000L

    /**
     * Bounded outbound queue for commands sent while disconnected.
     * JOIN commands are dropped on disconnect (joinedConversationId restores them).
     * RECEIPT and TYPING commands are queued and replayed on reconnect.
     */
    private val outboundQueue = ConcurrentLinkedQueue<String>()

    companion object {
        private const val MAX_OUTBOUND_QUEUE_SIZE = 50
        private const val RECONNECT_JITTER_MS = 500L
        private const val TOKEN_EXPIRED_DELAY_MS = 30_000L
    }

    /**
     * The started flag makes repeat calls no-ops while a loop exists; the loop itself keeps
     * running only while shouldRun is true.
     */
    override fun connect() {
        if (reconnectLoopStarted) return
        shouldRun = true
        reconnectLoopStarted = true
        loopJob = scope.launch { runConnectionLoop() }
    }

    /**
     * Clearing shouldRun makes the loop stop after its current await, because closing the socket
     * completes closedSignal. The conversation and queued commands are discarded, so nothing
     * replays on a later connect.
     */
    override fun disconnect() {
        loopJob?.cancel() // a loop still fetching its ticket would otherwise open a second socket after a forceReconnect
        shouldRun = false
        joinedConversationId = null
        reconnectLoopStarted = false
        outboundQueue.clear()
        webSocket?.close(1000, "client disconnect")
        webSocket = null
        _connectionState.value = ConnectionState.Disconnected
    }

    /**
     * Closes the WebSocket and reconnects with the retry backoff reset.
     */
    override fun forceReconnect() {
        retryDelayMs = 1_000L
        val conversationId = joinedConversationId
        disconnect()
        joinedConversationId = conversationId
        connect()
    }

    /**
     * The id is stored before sending, so even when the socket is down and the join is not queued,
     * onOpen sends it once a connection opens.
     */
    fun joinConversation(conversationId: String) {
        joinedConversationId = conversationId
        sendCommand(
            command = "conversation.join",
            payload = JSONObject().put("conversation_id", conversationId),
            correlationId = UUID.randomUUID().toString()
        )
    }

    /**
     * Read receipts are queued while the socket is down and replayed in order after the next open.
     */
    fun sendReadReceipt(conversationId: String, lastReadSeq: Long) {
        sendCommand(
            command = "receipt.read",
            payload = JSONObject()
                .put("conversation_id", conversationId)
                .put("last_read_seq", lastReadSeq),
            correlationId = UUID.randomUUID().toString()
        )
    }

    /**
     * The boolean only picks the command name; the payload carries just the conversation id.
     */
    fun sendTyping(conversationId: String, typing: Boolean) {
        sendCommand(
            command = if (typing) "typing.start" else "typing.stop",
            payload = JSONObject().put("conversation_id", conversationId),
            correlationId = UUID.randomUUID().toString()
        )
    }

    private suspend fun runConnectionLoop() {
        retryDelayMs = 1_000L
        // Set by the listener when the server rejected the handshake with 401
        var lastFailureWas401 = false
        // Each pass is one connection attempt. The guards below use continue to skip the backoff
        // step and wait a fixed time instead.
        while (scope.isActive && shouldRun) {
            val token = tokenProvider.getAccessToken()
            if (token.isNullOrBlank()) {
                _connectionState.value = ConnectionState.Disconnected
                delay(2_000)
                continue
            }

            // An expired token waits 30 s rather than the growing backoff, so no handshake is
            // attempted with a token that would be rejected.
            if (!tokenProvider.isTokenLikelyValid()) {
                com.raldenor.core.common.util.Logger.w("Support WS: token expired, pausing reconnection for ${TOKEN_EXPIRED_DELAY_MS / 1000}s")
                _connectionState.value = ConnectionState.Disconnected
                delay(TOKEN_EXPIRED_DELAY_MS)
                continue
            }

            // The listener sets this flag on an HTTP 401 handshake, and the next pass waits 30 s
            // once before it tries again.
            if (lastFailureWas401) {
                com.raldenor.core.common.util.Logger.w("Support WS: previous 401, waiting for valid token")
                delay(TOKEN_EXPIRED_DELAY_MS)
                lastFailureWas401 = false
                continue
            }

            try {
                _connectionState.value = if (webSocket == null) ConnectionState.Connecting else ConnectionState.Reconnecting

                // Resolve the auth query parameter (name and value)
                val (authParamName, authParamValue) = try {
                    // An IllegalStateException here means no auth value exists yet; the loop waits
                    // 2 s and retries without opening a socket.
                    wsTicketProvider.getWsAuthParam()
                } catch (_: IllegalStateException) {
                    // No token/ticket available — skip and retry
                    _connectionState.value = ConnectionState.Disconnected
                    delay(2_000)
                    continue
                }

                val wsUrl = buildWsUrl(authParamName, authParamValue)
                val request = Request.Builder().url(wsUrl).build()

                // The listener completes this signal on onClosed or onFailure, which is what lets
                // the loop suspend until the current socket is finished.
                val closedSignal = CompletableDeferred<Unit>()
                webSocket = okHttpClient.newWebSocket(
                    request,
                    object : WebSocketListener() {
                        override fun onOpen(webSocket: WebSocket, response: Response) {
                            _connectionState.value = ConnectionState.Connected
                            retryDelayMs = 1_000L
                            // The conversation is re-joined before the queue drains, so replayed
                            // receipts and typing commands follow the join on the wire.
                            joinedConversationId?.let { joinConversation(it) }
                            // Replay queued messages (RECEIPT, TYPING)
                            replayQueuedMessages()
                        }

                        override fun onMessage(webSocket: WebSocket, text: String) {
                            handleIncomingEvent(text)
                        }

                        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                            // The peer's close is echoed with a normal 1000 code; onClosed then
                            // ends the wait in the loop.
                            webSocket.close(1000, null)
                        }

                        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                            if (this@SupportMessagingWebSocketClient.webSocket === webSocket) {
                                _connectionState.value = ConnectionState.Disconnected
                            }
                            closedSignal.complete(Unit)
                        }

                        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                            // Distinguish 401 (expired token) from other failures
                            if (response?.code == 401) {
                                com.raldenor.core.common.util.Logger.w("Support WS: received 401 — token likely expired")
                                lastFailureWas401 = true
                            } else {
                                com.raldenor.core.common.util.Logger.e("Support WS failure: ${t.message}", t)
                            }
                            _connectionState.value = ConnectionState.Disconnected
                            closedSignal.complete(Unit)
                        }
                    }
                )

                // Suspends for the whole life of this socket; nothing below runs until it closes
                // or fails.
                closedSignal.await()
            } catch (e: CancellationException) {
                throw e
            } catch (error: Exception) {
                com.raldenor.core.common.util.Logger.e("Support WS connect error: ${error.message}", error)
                _connectionState.value = ConnectionState.Disconnected
            }

            // After disconnect, the loop exits here instead of scheduling another attempt.
            if (!shouldRun) break

            _connectionState.value = ConnectionState.Reconnecting
            // The random 0 to 500 ms jitter spreads out clients that all lost the link at once.
            val jitter = (0L..RECONNECT_JITTER_MS).random()
            delay(retryDelayMs + jitter)
            // The delays without jitter run 1000, 2000, 4000, 8000, 16000 ms, then 32000 is capped
            // to 30000 and stays there.
            retryDelayMs = (retryDelayMs * 2).coerceAtMost(30_000L)
        }
    }

    private fun buildWsUrl(authParamName: String, authParamValue: String): String {
        val wssBase = ApiEndpointResolver.currentWssUrl
        // The auth name and value are placed in the query string without URL encoding.
        return "$wssBase/api/v2/messaging/ws?$authParamName=$authParamValue"
    }

    private fun sendCommand(
        command: String,
        payload: JSONObject,
        correlationId: String
    ) {
        val envelope = JSONObject()
            .put("command", command)
            .put("correlation_id", correlationId)
            .put("payload", payload)

        val msg = envelope.toString()
        val ws = webSocket
        // A send the socket refuses (closed or closing) falls through to the queue below.
        if (ws == null || !runCatching { ws.send(msg) }.getOrDefault(false)) {
            // WebSocket is down: queue non-join commands for replay
            if (command != "conversation.join" && outboundQueue.size < MAX_OUTBOUND_QUEUE_SIZE) {
                outboundQueue.add(msg)
                com.raldenor.core.common.util.Logger.d("Support WS disconnected, queued command '$command' (queue size: ${outboundQueue.size})")
            } else if (command != "conversation.join") {
                com.raldenor.core.common.util.Logger.w("Support WS outbound queue full, dropping command '$command'")
            }
        }
    }

    /**
     * Called after WebSocket reconnects to replay any queued messages.
     */
    private fun replayQueuedMessages() {
        // Draining empties the queue in FIFO order; each message is removed even when its send
        // fails.
        val ws = webSocket ?: return
        var replayed = 0
        while (true) {
            val msg = outboundQueue.poll() ?: break
            runCatching { ws.send(msg) }
            replayed++
        }
        if (replayed > 0) {
            com.raldenor.core.common.util.Logger.d("Support WS replayed $replayed queued messages")
        }
    }

    private fun handleIncomingEvent(raw: String) {
        runCatching {
            val obj = JSONObject(raw)
            // The return leaves handleIncomingEvent, so frames without a non-blank event are
            // silently ignored.
            val event = obj.optString("event", "").ifBlank { return }

            val payloadObj = obj.optJSONObject("payload")
            // A top-level conversation_id wins over the one inside payload; blank values in both
            // give null.
            val conversationId = obj.optString("conversation_id", "")
                .ifBlank { payloadObj?.optString("conversation_id", "")?.ifBlank { null } }
            // seq is read the same way, top level first. Its presence is checked with has, so a
            // real 0 becomes 0 and not null.
            val seq = when {
                obj.has("seq") -> obj.optLong("seq")
                payloadObj?.has("seq") == true -> payloadObj.optLong("seq")
                else -> null
            }
            // optBoolean is used only when the key exists, so a missing typing flag stays null
            // rather than false.
            val typing = payloadObj?.takeIf { it.has("typing") }?.optBoolean("typing")
            val userId = payloadObj?.optString("user_id", "")?.ifBlank { null }

            // Top-level keys other than event, conversation_id and seq are copied first, including
            // the raw payload object itself under the key payload.
            val mergedPayload = mutableMapOf<String, Any?>().apply {
                obj.keys().forEach { key ->
                    if (key !in setOf("event", "conversation_id", "seq")) {
                        put(key, obj.get(key))
                    }
                }
                payloadObj?.keys()?.forEach { key ->
                    if (key !in setOf("conversation_id", "seq")) {
                        // putIfAbsent lets top-level values win. For example, with top-level
                        // {"text":"a"} and payload {"text":"b","seq":5}, the merged map keeps text
                        // a, and seq is left out.
                        putIfAbsent(key, payloadObj.get(key))
                    }
                }
            }

            // event_version may come as a number or a string: 3.7 becomes 3, "3" becomes 3, and
            // "v3" or a missing key give null.
            val eventVersion = when (val raw = mergedPayload["event_version"]) {
                is Number -> raw.toInt()
                is String -> raw.toIntOrNull()
                else -> null
            }

            // Any parse exception is caught by runCatching and only logged, so one bad frame never
            // stops the listener.
            _events.tryEmit(
                ServerEvent(
                    event = event,
                    conversationId = conversationId,
                    seq = seq,
                    typing = typing,
                    userId = userId,
                    eventVersion = eventVersion,
                    payload = mergedPayload
                )
            )
        }.onFailure { error ->
            com.raldenor.core.common.util.Logger.w("Support WS parse error: ${error.message}")
        }
    }
}
