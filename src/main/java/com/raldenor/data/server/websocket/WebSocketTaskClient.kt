package com.raldenor.data.server.websocket

import com.raldenor.core.common.util.Logger
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * Keeps the node's WebSocket relay to the backend open and publishes the tasks pushed over it.
 *
 * Messages are JSON objects; `{"type": "task", "task_id": "...", "task_type": "...", "payload": ...}`
 * becomes a [TaskNotification]. The socket reconnects with exponential backoff (2 s up to 60 s),
 * except after a 404 handshake, which means the node is unknown to the backend.
 */
@Singleton
class WebSocketTaskClient @Inject constructor() {

    sealed class ConnectionState {
        data object Disconnected : ConnectionState()
        data object Connecting : ConnectionState()
        data object Connected : ConnectionState()
        data class Reconnecting(val attempt: Int) : ConnectionState()
        data class Error(val message: String) : ConnectionState()
        data object NodeNotFound : ConnectionState()
    }

    data class TaskNotification(val taskId: String, val type: String, val payload: String = "")

    companion object {
        private const val TAG = "WebSocketTaskClient"
        private const val MAX_RETRY_DELAY_MS = 60_000L
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _connectionState = MutableStateFlow<ConnectionState>(ConnectionState.Disconnected)
    val connectionState: StateFlow<ConnectionState> = _connectionState.asStateFlow()

    private val _taskNotifications = MutableSharedFlow<TaskNotification>(extraBufferCapacity = 64)
    val taskNotifications: SharedFlow<TaskNotification> = _taskNotifications.asSharedFlow()

    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.SECONDS)
        .pingInterval(30, TimeUnit.SECONDS)
        .build()

    private var webSocket: WebSocket? = null
    private var reconnectJob: Job? = null
    private var shouldRun = false
    private var attempt = 0

    /**
     * Opens the relay at [serverUrl] (ws:// or wss://) for [nodeId], sending the node API key as
     * `X-API-Key`.
     */
    fun connect(serverUrl: String, nodeId: String, apiKey: String) {
        disconnect()
        shouldRun = true
        attempt = 0
        open(Request.Builder().url(serverUrl).header("X-API-Key", apiKey).header("X-Node-Id", nodeId).build())
    }

    fun disconnect() {
        shouldRun = false
        reconnectJob?.cancel()
        webSocket?.close(1000, "disconnect")
        webSocket = null
        _connectionState.value = ConnectionState.Disconnected
    }

    private fun open(request: Request) {
        _connectionState.value = if (attempt == 0) ConnectionState.Connecting else ConnectionState.Reconnecting(attempt)
        webSocket = okHttpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                attempt = 0
                _connectionState.value = ConnectionState.Connected
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                handleMessage(text)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                scheduleReconnect(webSocket, request)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (response?.code == 404) {
                    Logger.w("Node relay: node not found (404)", TAG)
                    shouldRun = false
                    _connectionState.value = ConnectionState.NodeNotFound
                    return
                }
                Logger.e("Node relay failure: ${t.message}", t, TAG)
                _connectionState.value = ConnectionState.Error(t.message ?: "WebSocket failure")
                scheduleReconnect(webSocket, request)
            }
        })
    }

    private fun scheduleReconnect(socket: WebSocket, request: Request) {
        if (!shouldRun || socket !== webSocket) return
        attempt++
        val delayMs = (2_000L shl (attempt - 1).coerceAtMost(5)).coerceAtMost(MAX_RETRY_DELAY_MS)
        reconnectJob = scope.launch {
            delay(delayMs)
            if (shouldRun) open(request)
        }
    }

    private fun handleMessage(text: String) {
        try {
            val json = JSONObject(text)
            if (json.optString("type") == "task") {
                _taskNotifications.tryEmit(
                    TaskNotification(
                        taskId = json.getString("task_id"),
                        type = json.optString("task_type"),
                        payload = json.opt("payload")?.toString() ?: "",
                    )
                )
            }
        } catch (e: Exception) {
            Logger.w("Node relay: unreadable message: ${e.message}", TAG)
        }
    }
}
