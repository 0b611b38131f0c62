/*
 * Copies the socket client's connection state into the chat state. Each time the link reports
 * Connected and a ticket is open, it joins that ticket's conversation and then runs a full sync.
 */
package com.raldenor.feature.support

import kotlinx.coroutines.flow.update

internal suspend fun ChatViewModel.handleConnectionState(state: SupportMessagingWebSocketClient.ConnectionState) {
    // The when has no else branch, so each client state must map to a status or compilation fails.
    val status = when (state) {
        is SupportMessagingWebSocketClient.ConnectionState.Connecting -> ConnectionStatus.CONNECTING
        is SupportMessagingWebSocketClient.ConnectionState.Connected -> ConnectionStatus.CONNECTED
        is SupportMessagingWebSocketClient.ConnectionState.Reconnecting -> ConnectionStatus.RECONNECTING
        is SupportMessagingWebSocketClient.ConnectionState.Disconnected -> ConnectionStatus.DISCONNECTED
    }

    _state.update { it.copy(connectionStatus = status) }

    // This runs on every Connected event, including those after a reconnect; if no ticket is open,
    // nothing is joined or synced.
    if (status == ConnectionStatus.CONNECTED) {
        val ticketId = _state.value.ticketId
        if (ticketId != null) {
            messagingWebSocketClient.joinConversation(ticketId)
            syncViaMessagingV2(ticketId)
        }
    }
}
