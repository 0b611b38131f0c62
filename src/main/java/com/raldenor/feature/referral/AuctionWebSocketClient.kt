/*
 * Keeps one OkHttp WebSocket open to the referral-market auction endpoint and turns its text
 * frames into AuctionEvent values. connect launches a single loop coroutine in a private IO scope.
 * On each pass the loop checks the access token, fetches a ticket, opens a socket, suspends until
 * the listener reports close or failure, then waits a growing delay before the next try. Listener
 * callbacks write _connectionState, which backs both connectionState and the derived isConnected
 * flow, and parsed lines go to a buffered shared flow. disconnect cancels the loop and closes the
 * socket, and forceReconnect calls disconnect before connect.
 */
package com.raldenor.feature.referral

import com.google.gson.JsonParser
import com.raldenor.core.common.util.Logger
import com.raldenor.core.network.auth.TokenProvider
import com.raldenor.core.network.retrofit.ApiEndpointResolver
import com.raldenor.core.network.websocket.ManagedWebSocketConnection
import com.raldenor.core.network.websocket.WsTicketProvider
import java.util.concurrent.CancellationException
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

/**
 * WebSocket client for the referral marketplace auction feed.
 *
 * A fresh WebSocket ticket is obtained from [WsTicketProvider] before every
 * connection attempt and passed as a query parameter.
 *
 * **Connection lifecycle:**
 *   - Connects when [connect] is called.
 *   - Reconnects with exponential backoff plus jitter on disconnection (2s → 60s).
 *   - Pauses for 30s when the token is locally expired or after a 401.
 *   - [disconnect] closes the socket and stops the reconnection loop.
 */
@Singleton
class AuctionWebSocketClient @Inject constructor(
    private val tokenProvider: TokenProvider,
    private val wsTicketProvider: WsTicketProvider,
) : ManagedWebSocketConnection {

    // ── Data classes ──────────────────────────────────────────────────────

    data class AuctionEvent(
        val event: String,
        val data: Map<String, Any?> = emptyMap(),
        val timestamp: Long = 0L,
    )

    /**
     * The loop sets Connecting when the webSocket field is null and Reconnecting when it still
     * holds a socket from an earlier pass. Listener callbacks and disconnect set Connected and
     * Disconnected.
     */
    sealed class ConnectionState {
        data object Connecting : ConnectionState()
        data object Connected : ConnectionState()
        data object Disconnected : ConnectionState()
        data object Reconnecting : ConnectionState()
    }

    // ── State / events ────────────────────────────────────────────────────

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _connectionState = MutableStateFlow<ConnectionState>(ConnectionState.Disconnected)
    val connectionState: StateFlow<ConnectionState> = _connectionState.asStateFlow()

    /**
     * Started eagerly in the client's own scope, so this flow follows _connectionState from
     * construction even when nothing collects it. It holds false until the first Connected value.
     */
    override val isConnected: StateFlow<Boolean> = _connectionState
        .map { it is ConnectionState.Connected }
        .stateIn(
            scope = scope,
            started = SharingStarted.Eagerly,
            initialValue = false,
        )

    override val tag: String = "AuctionWS"

    /**
     * Filled with tryEmit from the socket callback thread. Once the 64 extra slots are full behind
     * a slow subscriber, tryEmit returns false and the event is dropped instead of suspending.
     */
    private val _events = MutableSharedFlow<AuctionEvent>(extraBufferCapacity = 64)
    val events: SharedFlow<AuctionEvent> = _events.asSharedFlow()

    // ── Internal ──────────────────────────────────────────────────────────

    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.SECONDS)   // no read timeout — WS stays open
        .writeTimeout(30, TimeUnit.SECONDS)
        .pingInterval(30, TimeUnit.SECONDS) // keepalive
        .build()

    private var webSocket: WebSocket? = null
    /**
     * Stops connect from launching a second loop. Only disconnect clears it.
     */
    private var reconnectLoopStarted = false
    private var loopJob: Job? = null

    /**
     * The loop checks this at the top of every pass and before every backoff wait. disconnect sets
     * it to false.
     */
    private var shouldRun = false

    /**
     * Written both by the loop coroutine and by onOpen on an OkHttp thread. Starting at 2000, it
     * doubles after each attempt: 4000, 8000, 16000, 32000, then it stays capped at 60000.
     */
    @Volatile
    private var retryDelayMs = 2_000L

    companion object {
        private const val TOKEN_EXPIRED_DELAY_MS = 30_000L
        private const val RECONNECT_JITTER_MS = 500L
    }

    // ── Public API ────────────────────────────────────────────────────────

    /**
     * Initiate the WebSocket connection.
     * Safe to call multiple times; no-op if already running.
     */
    override fun connect() {
        // A repeated call returns here without starting a second loop or touching the current
        // socket.
        if (reconnectLoopStarted) return
        shouldRun = true
        reconnectLoopStarted = true
        loopJob = scope.launch { runConnectionLoop() }
    }

    /**
     * Disconnect immediately and stop the reconnection loop.
     */
    override fun disconnect() {
        // The running loop is cancelled so that it cannot outlive this call, even while it
        // waits on a socket or in a delay.
        shouldRun = false
        reconnectLoopStarted = false
        // Cancelling the loop makes its pending closed.await or delay throw, so no new socket is
        // opened after this call.
        loopJob?.cancel()
        loopJob = null
        // Close code 1000 is the WebSocket normal-closure code.
        webSocket?.close(1000, "client disconnect")
        webSocket = null
        _connectionState.value = ConnectionState.Disconnected
    }

    /**
     * Resets the backoff delay and restarts the connection.
     */
    override fun forceReconnect() {
        retryDelayMs = 2_000L
        // disconnect clears reconnectLoopStarted, which lets the following connect launch a fresh
        // loop.
        disconnect()
        connect()
    }

    // ── Reconnection loop ─────────────────────────────────────────────────

    private suspend fun runConnectionLoop() {
        retryDelayMs = 2_000L
        // Set by onFailure on a 401 and read on the next pass, which then waits 30s instead of
        // connecting at once.
        var lastConnectionFailedWithAuth = false

        while (scope.isActive && shouldRun) {
            // Check JWT token — graceful when absent.
            val token = tokenProvider.getAccessToken()
            // With no token the loop polls every 3s and leaves the backoff delay unchanged,
            // because continue skips the backoff step.
            if (token.isNullOrBlank()) {
                _connectionState.value = ConnectionState.Disconnected
                delay(3_000L)
                continue
            }

            // Skip pointless reconnect attempts when JWT is locally expired.
            if (!tokenProvider.isTokenLikelyValid()) {
                Logger.w("Auction WS: token expired, pausing reconnection for ${TOKEN_EXPIRED_DELAY_MS / 1000}s")
                _connectionState.value = ConnectionState.Disconnected
                delay(TOKEN_EXPIRED_DELAY_MS)
                continue
            }

            // After a 401, pause before trying again.
            if (lastConnectionFailedWithAuth) {
                Logger.w("Auction WS: previous 401, waiting for valid token")
                delay(TOKEN_EXPIRED_DELAY_MS)
                lastConnectionFailedWithAuth = false
                continue
            }

            try {
                _connectionState.value = if (webSocket == null) {
                    ConnectionState.Connecting
                } else {
                    ConnectionState.Reconnecting
                }

                // Get a fresh WebSocket ticket before connecting; retry shortly without backoff if unavailable.
                val (paramName, paramValue) = try {
                    wsTicketProvider.getWsAuthParam()
                } catch (e: IllegalStateException) {
                    _connectionState.value = ConnectionState.Disconnected
                    delay(3_000L)
                    continue
                }

                val wsUrl = buildWsUrl(paramName, paramValue)
                val request = Request.Builder().url(wsUrl).build()

                // Completed by onClosed or onFailure, so the await below keeps the loop parked for
                // the whole life of one socket.
                val closed = CompletableDeferred<Unit>()

                webSocket = okHttpClient.newWebSocket(request, object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        _connectionState.value = ConnectionState.Connected
                        retryDelayMs = 2_000L // reset backoff on success
                    }

                    override fun onMessage(webSocket: WebSocket, text: String) {
                        handleIncomingEvent(text)
                    }

                    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                        // A late close from a socket the field no longer refers to is stopped from
                        // marking a newer socket Disconnected.
                        if (this@AuctionWebSocketClient.webSocket === webSocket) {
                            _connectionState.value = ConnectionState.Disconnected
                        }
                        closed.complete(Unit)
                    }

                    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                        when (response?.code) {
                            401 -> {
                                Logger.w("Auction WS: received 401 — token likely expired")
                                lastConnectionFailedWithAuth = true
                            }
                            else -> Logger.e("Auction WS failure: ${t.message}")
                        }
                        _connectionState.value = ConnectionState.Disconnected
                        closed.complete(Unit)
                    }
                })

                closed.await()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.e("Auction WS connect error: ${e.message}")
                _connectionState.value = ConnectionState.Disconnected
            }

            // Reconnect with exponential backoff + jitter.
            if (shouldRun) {
                // Example: with retryDelayMs at 2000, the wait is between 2000 and 2500 ms, and
                // the next attempt then starts from 4000. A successful onOpen puts the value back
                // to 2000, so a drop after a good session waits about 2s.
                val jitter = (0L..RECONNECT_JITTER_MS).random()
                delay(retryDelayMs + jitter)
                retryDelayMs = (retryDelayMs * 2).coerceAtMost(60_000L)
            }
        }
    }

    /**
     * The base URL is read on every attempt, so each reconnect follows the resolver's current
     * endpoint. The ticket name and value are placed into the query string as given.
     */
    private fun buildWsUrl(paramName: String, paramValue: String): String {
        val base = ApiEndpointResolver.currentWssUrl
        return "$base/api/v1/referral-market/ws?$paramName=$paramValue"
    }

    // ── Incoming message handling ─────────────────────────────────────────

    private fun handleIncomingEvent(raw: String) {
        // One text message may carry several JSON objects, one per line. Whitespace is trimmed and
        // blank lines are discarded.
        val frames = raw.lineSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toList()

        if (frames.isEmpty()) return

        frames.forEach { line ->
            runCatching {
                val obj = JsonParser.parseString(line).asJsonObject

                // A missing, non-primitive or blank event field yields no event for that line.
                val event = obj.get("event")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
                if (event.isNotBlank()) {
                    val dataMap = obj.get("data")
                        ?.takeIf { it.isJsonObject }
                        ?.let { jsonObjectToMap(it) }
                        ?: emptyMap()

                    // If the timestamp is absent or not numeric, the current time in seconds is
                    // used. For example, 1700000000123 ms becomes 1700000000.
                    val timestamp = obj.get("timestamp")
                        ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }
                        ?.asLong
                        ?: (System.currentTimeMillis() / 1000)

                    _events.tryEmit(AuctionEvent(event, dataMap, timestamp))
                }
            }.onFailure { e ->
                Logger.w("Auction WS parse error: ${e.message}")
            }
        }
    }

    /**
     * Builds the map recursively, so nested objects become nested maps and arrays become lists.
     */
    private fun jsonObjectToMap(obj: com.google.gson.JsonElement): Map<String, Any?> {
        if (!obj.isJsonObject) return emptyMap()
        val map = mutableMapOf<String, Any?>()
        obj.asJsonObject.entrySet().forEach { (k, v) ->
            map[k] = jsonElementToAny(v)
        }
        return map
    }

    /**
     * A JSON null becomes Kotlin null. Numbers are kept as Long when their text is an integer that
     * fits, so "42" becomes 42L. Otherwise they become Double: "4.5" gives 4.5, and
     * "12345678901234567890" overflows Long and also becomes a Double.
     */
    private fun jsonElementToAny(el: com.google.gson.JsonElement): Any? = when {
        el.isJsonNull -> null
        el.isJsonObject -> jsonObjectToMap(el)
        el.isJsonArray -> el.asJsonArray.map { jsonElementToAny(it) }
        else -> {
            val p = el.asJsonPrimitive
            when {
                p.isBoolean -> p.asBoolean
                p.isNumber -> p.asString.toLongOrNull() ?: p.asString.toDoubleOrNull() ?: p.asString
                else -> p.asString
            }
        }
    }
}
