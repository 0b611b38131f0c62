package com.raldenor.feature.inbox

import com.raldenor.core.common.messaging.BannerManager
import com.raldenor.core.common.util.Logger
import com.raldenor.core.network.auth.TokenProvider
import com.raldenor.core.network.retrofit.ApiEndpointResolver
import com.raldenor.core.network.websocket.ManagedWebSocketConnection
import com.raldenor.core.network.websocket.WsTicketProvider
import com.raldenor.shared.messaging.domain.Message
import com.raldenor.shared.messaging.transport.MessagingEventSource
import com.raldenor.shared.messaging.transport.MessagingWsActions
import com.raldenor.shared.messaging.transport.WsConnectionState
import com.raldenor.shared.messaging.transport.WsServerEvent
import java.time.Instant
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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONObject

/**
 * Live messaging websocket for the inbox (DMs, groups, wallet, referral and provider events).
 *
 * Keeps one socket to /api/v2/messaging/ws open with the same loop, backoff and outbound queue as
 * the support client, and publishes every frame as a [WsServerEvent] whose payload holds the
 * frame's top-level keys with nested objects converted to maps.
 */
@Singleton
class MessagingWebSocketClient @Inject constructor(
    private val tokenProvider: TokenProvider,
    private val wsTicketProvider: WsTicketProvider,
    private val bannerManager: BannerManager,
) : ManagedWebSocketConnection, MessagingWsActions, MessagingEventSource {

    override val tag: String = "InboxWS"

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .pingInterval(30, TimeUnit.SECONDS)
        .build()

    @Volatile private var webSocket: WebSocket? = null
    @Volatile private var reconnectLoopStarted = false
    @Volatile private var loopJob: Job? = null
    @Volatile private var shouldRun = false
    @Volatile private var joinedConversationId: String? = null
    @Volatile private var retryDelayMs = 1_000L
    private val outboundQueue = ConcurrentLinkedQueue<String>()

    private val _connectionState = MutableStateFlow(WsConnectionState.Disconnected)
    override val connectionStateFlow: StateFlow<WsConnectionState> = _connectionState.asStateFlow()

    override val isConnected: StateFlow<Boolean> = _connectionState
        .map { it == WsConnectionState.Connected }
        .stateIn(scope, SharingStarted.Eagerly, false)

    private val _events = MutableSharedFlow<WsServerEvent>(extraBufferCapacity = 128)
    val events: SharedFlow<WsServerEvent> = _events.asSharedFlow()
    override val serverEvents: Flow<WsServerEvent> = events

    /** New messages, taken from message.created frames that carry the message object. */
    override val incomingMessages: Flow<Message> = events.mapNotNull { event ->
        if (event.event != "message.created") return@mapNotNull null
        @Suppress("UNCHECKED_CAST")
        val msg = event.payload["payload"] as? Map<String, Any?> ?: event.payload
        val id = msg["id"]?.toString() ?: return@mapNotNull null
        Message(
            id = id,
            conversationId = event.conversationId ?: msg["conversation_id"]?.toString() ?: return@mapNotNull null,
            senderId = msg["sender_id"]?.toString().orEmpty(),
            content = msg["text_content"]?.toString().orEmpty(),
            clientMessageId = msg["client_message_id"]?.toString().orEmpty(),
            seq = event.seq ?: (msg["seq"] as? Number)?.toLong() ?: 0L,
            createdAt = runCatching { Instant.parse(msg["created_at"].toString()).toEpochMilli() }
                .getOrDefault(System.currentTimeMillis()),
        )
    }

    companion object {
        private const val MAX_OUTBOUND_QUEUE_SIZE = 50
        private const val RECONNECT_JITTER_MS = 500L
        private const val TOKEN_EXPIRED_DELAY_MS = 30_000L
    }

    override fun connect() {
        if (reconnectLoopStarted) return
        shouldRun = true
        reconnectLoopStarted = true
        loopJob = scope.launch { runConnectionLoop() }
    }

    override fun disconnect() {
        loopJob?.cancel() // a loop still fetching its ticket would otherwise open a second socket after a forceReconnect
        shouldRun = false
        joinedConversationId = null
        reconnectLoopStarted = false
        outboundQueue.clear()
        webSocket?.close(1000, "client disconnect")
        webSocket = null
        _connectionState.value = WsConnectionState.Disconnected
    }

    override fun forceReconnect() {
        retryDelayMs = 1_000L
        val conversationId = joinedConversationId
        disconnect()
        joinedConversationId = conversationId
        connect()
    }

    override suspend fun connectTransport() = connect()

    override suspend fun disconnectTransport() = disconnect()

    override fun joinConversation(conversationId: String) {
        joinedConversationId = conversationId
        sendCommand("conversation.join", JSONObject().put("conversation_id", conversationId))
    }

    override fun leaveConversation() {
        val conversationId = joinedConversationId ?: return
        joinedConversationId = null
        sendCommand("conversation.leave", JSONObject().put("conversation_id", conversationId))
    }

    override fun sendTypingStart(conversationId: String) {
        sendCommand("typing.start", JSONObject().put("conversation_id", conversationId))
    }

    override fun sendTypingStop(conversationId: String) {
        sendCommand("typing.stop", JSONObject().put("conversation_id", conversationId))
    }

    override fun sendReadReceipt(conversationId: String, lastReadSeq: Long) {
        sendCommand(
            "receipt.read",
            JSONObject().put("conversation_id", conversationId).put("last_read_seq", lastReadSeq),
        )
    }

    private suspend fun runConnectionLoop() {
        retryDelayMs = 1_000L
        var lastFailureWas401 = false
        while (scope.isActive && shouldRun) {
            if (tokenProvider.getAccessToken().isNullOrBlank()) {
                _connectionState.value = WsConnectionState.Disconnected
                delay(2_000)
                continue
            }
            if (!tokenProvider.isTokenLikelyValid() || lastFailureWas401) {
                Logger.w("Inbox WS: token expired or rejected, pausing reconnection for ${TOKEN_EXPIRED_DELAY_MS / 1000}s")
                lastFailureWas401 = false
                _connectionState.value = WsConnectionState.Disconnected
                delay(TOKEN_EXPIRED_DELAY_MS)
                continue
            }
            try {
                _connectionState.value =
                    if (webSocket == null) WsConnectionState.Connecting else WsConnectionState.Reconnecting
                val (authParamName, authParamValue) = try {
                    wsTicketProvider.getWsAuthParam()
                } catch (_: IllegalStateException) {
                    _connectionState.value = WsConnectionState.Disconnected
                    delay(2_000)
                    continue
                }
                val wsUrl = "${ApiEndpointResolver.currentWssUrl}/api/v2/messaging/ws?$authParamName=$authParamValue"
                val closedSignal = CompletableDeferred<Unit>()
                webSocket = okHttpClient.newWebSocket(
                    Request.Builder().url(wsUrl).build(),
                    object : WebSocketListener() {
                        override fun onOpen(webSocket: WebSocket, response: Response) {
                            _connectionState.value = WsConnectionState.Connected
                            retryDelayMs = 1_000L
                            joinedConversationId?.let { joinConversation(it) }
                            replayQueuedMessages()
                        }

                        override fun onMessage(webSocket: WebSocket, text: String) {
                            handleIncomingEvent(text)
                        }

                        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                            webSocket.close(1000, null)
                        }

                        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                            if (this@MessagingWebSocketClient.webSocket === webSocket) {
                                _connectionState.value = WsConnectionState.Disconnected
                            }
                            closedSignal.complete(Unit)
                        }

                        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                            if (response?.code == 401) {
                                Logger.w("Inbox WS: received 401 — token likely expired")
                                lastFailureWas401 = true
                            } else {
                                Logger.e("Inbox WS failure: ${t.message}", t)
                            }
                            _connectionState.value = WsConnectionState.Disconnected
                            closedSignal.complete(Unit)
                        }
                    },
                )
                closedSignal.await()
            } catch (e: CancellationException) {
                throw e
            } catch (error: Exception) {
                Logger.e("Inbox WS connect error: ${error.message}", error)
                _connectionState.value = WsConnectionState.Disconnected
            }
            if (!shouldRun) break
            _connectionState.value = WsConnectionState.Reconnecting
            delay(retryDelayMs + (0L..RECONNECT_JITTER_MS).random())
            retryDelayMs = (retryDelayMs * 2).coerceAtMost(30_000L)
        }
    }

    private fun sendCommand(command: String, payload: JSONObject) {
        val msg = JSONObject()
            .put("command", command)
            .put("correlation_id", UUID.randomUUID().toString())
            .put("payload", payload)
            .toString()
        val ws = webSocket
        if (ws != null && _connectionState.value == WsConnectionState.Connected) {
            runCatching { ws.send(msg) }
        } else if (command != "conversation.join" && command != "conversation.leave") {
            // Receipts and typing commands wait for the next open; joins are restored from
            // joinedConversationId instead.
            if (outboundQueue.size < MAX_OUTBOUND_QUEUE_SIZE) {
                outboundQueue.add(msg)
            } else {
                Logger.w("Inbox WS outbound queue full, dropping command '$command'")
            }
        }
    }

    private fun replayQueuedMessages() {
        val ws = webSocket ?: return
        while (true) {
            val msg = outboundQueue.poll() ?: break
            runCatching { ws.send(msg) }
        }
    }

    private fun handleIncomingEvent(raw: String) {
        runCatching {
            val obj = JSONObject(raw)
            val event = obj.optString("event", "").ifBlank { return }
            val payloadObj = obj.optJSONObject("payload")
            val conversationId = obj.optString("conversation_id", "")
                .ifBlank { payloadObj?.optString("conversation_id", "")?.ifBlank { null } }
            val seq = when {
                obj.has("seq") -> obj.optLong("seq")
                payloadObj?.has("seq") == true -> payloadObj.optLong("seq")
                else -> null
            }
            val payload = mutableMapOf<String, Any?>()
            obj.keys().forEach { key ->
                if (key !in setOf("event", "conversation_id", "seq")) payload[key] = toPlain(obj.get(key))
            }
            // Keys of the nested payload are also readable at the top level; top-level values win.
            payloadObj?.keys()?.forEach { key ->
                if (key !in setOf("conversation_id", "seq")) payload.putIfAbsent(key, toPlain(payloadObj.get(key)))
            }
            _events.tryEmit(WsServerEvent(event, conversationId, seq, payload))
        }.onFailure { error ->
            Logger.w("Inbox WS parse error: ${error.message}")
        }
    }

    /** JSONObject and JSONArray become Map and List, JSONObject.NULL becomes null. */
    private fun toPlain(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { toPlain(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { toPlain(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
