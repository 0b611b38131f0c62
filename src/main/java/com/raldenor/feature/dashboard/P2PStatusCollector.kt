/*
 * Derives peer and signaling indicators from each P2P status and writes them, with the status
 * itself, into the dashboard state.
 */
package com.raldenor.feature.dashboard

import com.raldenor.domain.p2p.model.P2PStatus
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class P2PStatusCollector(
    private val viewModel: DashboardViewModel
) : FlowCollector<P2PStatus> {
    override suspend fun emit(value: P2PStatus) {
        // The peer count is 1 only for Connected and 0 otherwise, while Connecting already counts
        // as signaling active.
        val peerCount = if (value is P2PStatus.Connected) 1 else 0
        val signalingActive = value is P2PStatus.Connected || value is P2PStatus.Connecting
        viewModel._state.update {
            it.copy(
                p2pStatus = value,
                connectedPeers = peerCount,
                signalingConnected = signalingActive
            )
        }
    }
}
