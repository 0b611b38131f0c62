/*
 * Contract for a WebSocket connection exposing its state as a StateFlow; forceReconnect
 * disconnects before connecting.
 */
package com.raldenor.core.network.websocket

import kotlinx.coroutines.flow.StateFlow

interface ManagedWebSocketConnection {
    val tag: String
    val isConnected: StateFlow<Boolean>

    fun connect()

    fun disconnect()

    fun forceReconnect() {
        disconnect()
        connect()
    }
}
