/*
 * Opens an authenticated WebSocket to one cabinet server's terminal and exposes the session as one
 * state flow. Socket callbacks append received text and status markers to the transcript, while
 * sendCommand sends the input with a trailing newline and echoes it prefixed by "> ". Each connect
 * takes a new generation number, so close and failure callbacks from a replaced socket are
 * dropped. Connection starts at creation, and reconnect cancels the socket and clears the
 * transcript first.
 */
package com.raldenor.feature.customercabinet

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.raldenor.core.network.auth.TokenProvider
import com.raldenor.core.network.retrofit.ApiEndpointResolver

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

@HiltViewModel
class TerminalViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val okHttpClient: OkHttpClient,
    private val tokenProvider: TokenProvider,
) : ViewModel() {

    companion object {
        /**
         * Read on every access, so each connection uses the resolver's current URL.
         */
        private val API_BASE_WSS get() = ApiEndpointResolver.currentWssUrl
    }

    /**
     * Taken from navigation arguments; construction throws if it is absent.
     */
    private val serverId: String = checkNotNull(savedStateHandle.get<String>("serverId"))

    private val _state = MutableStateFlow(TerminalState())
    val state: StateFlow<TerminalState> = _state.asStateFlow()

    private var webSocket: WebSocket? = null

    /**
     * Volatile because OkHttp callbacks read it on their own threads while connect writes it.
     */
    @Volatile
    private var connectionGeneration = 0

    init {
        connect()
    }

    private fun connect() {
        // Incremented before the token check, so even a failed attempt invalidates earlier
        // sockets' callbacks.
        val generation = ++connectionGeneration
        val token = tokenProvider.getAccessToken()
        if (token == null) {
            _state.update { it.copy(connectionStatus = TerminalConnectionStatus.ERROR) }
            appendLine("[Error] Not authenticated")
            return
        }

        val url = "${API_BASE_WSS.trimEnd('/')}/api/v1/cabinet/servers/$serverId/terminal/ws?token=$token"
        val request = Request.Builder().url(url).build()

        webSocket = okHttpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                _state.update { it.copy(connectionStatus = TerminalConnectionStatus.CONNECTED) }
                appendLine("[Connected to $serverId]")
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                appendLine(text)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answers the server's close with a normal close code so that onClosed follows.
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                // A socket replaced by reconnect, for example generation 1 after connect made it
                // 2, returns here without touching state.
                if (generation != connectionGeneration) return
                _state.update { it.copy(connectionStatus = TerminalConnectionStatus.DISCONNECTED) }
                appendLine("[Disconnected]")
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (generation != connectionGeneration) return
                _state.update { it.copy(connectionStatus = TerminalConnectionStatus.ERROR) }
                appendLine("[Error] ${t.message}")
            }
        })
    }

    fun onInputChange(text: String) {
        _state.update { it.copy(input = text) }
    }

    fun sendCommand() {
        val cmd = _state.value.input
        // Blank input sends nothing and leaves the field unchanged.
        if (cmd.isBlank()) return
        webSocket?.send("$cmd\n")
        appendLine("> $cmd")
        _state.update { it.copy(input = "") }
    }

    fun reconnect() {
        webSocket?.cancel()
        _state.update { it.copy(
            lines = emptyList(),
            connectionStatus = TerminalConnectionStatus.CONNECTING,
        )}
        connect()
    }

    /**
     * update applies the append atomically, so lines from socket threads and the UI are not lost.
     */
    private fun appendLine(line: String) {
        _state.update { it.copy(lines = it.lines + line) }
    }

    override fun onCleared() {
        super.onCleared()
        webSocket?.cancel()
        webSocket = null
    }
}
