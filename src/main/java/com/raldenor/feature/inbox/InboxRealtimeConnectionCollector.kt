/*
 * Mirrors each WebSocket connection state into the inbox view model's UI state and, on reaching
 * connected, restores the outbox, syncs the selected conversation and flushes the outbox in that
 * order. Other exceptions are logged rather than rethrown, so one failure does not stop later
 * states from being handled.
 */
package com.raldenor.feature.inbox

import com.raldenor.core.common.util.Logger
import com.raldenor.shared.messaging.transport.WsConnectionState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class InboxRealtimeConnectionCollector(
    private val viewModel: InboxViewModel,
) : FlowCollector<WsConnectionState> {
    override suspend fun emit(value: WsConnectionState) {
        try {
            val realtimeState = when (value) {
                WsConnectionState.Connecting -> RealtimeState.CONNECTING
                WsConnectionState.Connected -> RealtimeState.CONNECTED
                WsConnectionState.Reconnecting -> RealtimeState.RECONNECTING
                WsConnectionState.Disconnected -> RealtimeState.DISCONNECTED
            }
            // MutableStateFlow.update retries its copy if the state changes at the same time, so
            // fields other than realtimeUiState are kept.
            viewModel._state.update { it.copy(realtimeUiState = it.realtimeUiState.copy(realtimeState)) }
            // Once connected, restore pending messages, resync and send them.
            if (realtimeState == RealtimeState.CONNECTED) {
                viewModel.messageSendDelegate.restoreOutboxIfNeeded()
                viewModel.syncSelectedConversation()
                viewModel.flushOutbox()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.e("observeRealtimeConnection collect error", e)
        }
    }
}
