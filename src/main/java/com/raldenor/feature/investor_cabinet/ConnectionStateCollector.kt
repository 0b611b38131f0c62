/*
 * Watches WebSocket connection states and asks the view model to refresh whenever the state turns
 * Connected from any other state, including the first emission while the shared previous state is
 * null.
 */
package com.raldenor.feature.investor_cabinet

import com.raldenor.shared.messaging.transport.WsConnectionState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

private class ConnectionStateCollector(
    private val prevState: Ref.ObjectRef<WsConnectionState?>,
    private val viewModel: InvestorCabinetViewModel,
) : FlowCollector<WsConnectionState> {
    override suspend fun emit(state: WsConnectionState) {
        // Refresh when the connection becomes connected after not being connected
        if (state == WsConnectionState.Connected && prevState.element != WsConnectionState.Connected) {
            viewModel.refreshNow()
        }
        // Stored after the check so that repeated Connected emissions cause no second refresh.
        prevState.element = state
    }
}
