/*
 * Exposes a connection as flows: incoming messages, raw server events, the connection state and a
 * connected flag, plus suspend calls that open and close the transport.
 */
package com.raldenor.shared.messaging.transport

import com.raldenor.shared.messaging.domain.Message
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface MessagingEventSource {
    val incomingMessages: Flow<Message>
    val serverEvents: Flow<WsServerEvent>
    val connectionStateFlow: StateFlow<WsConnectionState>
    val isConnected: StateFlow<Boolean>
    suspend fun connectTransport()
    suspend fun disconnectTransport()
}
