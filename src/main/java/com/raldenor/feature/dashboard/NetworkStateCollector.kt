/*
 * Maps each network state to a connection type and a quality, then stores the state and both
 * derived values in the dashboard state.
 */
package com.raldenor.feature.dashboard

import com.raldenor.core.connectivity.model.NetworkConnectionType
import com.raldenor.core.connectivity.model.NetworkQuality
import com.raldenor.core.connectivity.model.NetworkState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class NetworkStateCollector(
    private val viewModel: DashboardViewModel
) : FlowCollector<NetworkState> {
    override suspend fun emit(value: NetworkState) {
        // Transitioning reports its target type with UNKNOWN quality, Unstable keeps its type but
        // is forced to POOR, and Disconnected reports UNKNOWN for both.
        val (connectionType, networkQuality) = when (value) {
            is NetworkState.Connected -> value.type to value.quality
            is NetworkState.Transitioning -> value.to to NetworkQuality.UNKNOWN
            is NetworkState.Unstable -> value.type to NetworkQuality.POOR
            is NetworkState.Disconnected -> NetworkConnectionType.UNKNOWN to NetworkQuality.UNKNOWN
        }
        // A single update writes all three fields, so readers never see a type and quality from
        // different states.
        viewModel._state.update {
            it.copy(
                networkState = value,
                networkType = connectionType,
                networkQuality = networkQuality
            )
        }
    }
}
