/*
 * Feeds the node card from the provider state. The card's bandwidth callback becomes a
 * SetMaxBandwidth intent carrying the new value. The slider value the card receives always comes
 * back through state, so it moves only after the view model updates state.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** "My node" card content; bandwidth changes are sent to the view model. */
internal class ProviderMyNodeContent(
    private val viewModel: NetworkProviderViewModel,
    private val state: State<NetworkProviderState>,
) {
    @Composable
    operator fun invoke() {
        // showMarketplace is true only when experience equals ProviderExperience.EXPERIENCED. Any
        // other experience value passes false.
        ProviderMyNodeCard(
            isProviding = state.value.isProviding,
            connectedPeers = state.value.connectedPeers,
            sessionBytesShared = state.value.sessionBytesShared,
            sessionStartTime = state.value.sessionStartTime,
            creditsEarned = state.value.creditsEarned,
            maxBandwidthPercent = state.value.maxBandwidthPercent,
            onBandwidthChange = { viewModel.onIntent(NetworkProviderIntent.SetMaxBandwidth(it)) },
            servers = state.value.activeServers,
            isHostingLoading = state.value.isHostingLoading,
            totalOrders = state.value.totalOrders,
            averageRating = state.value.averageRating,
            totalReviews = state.value.totalReviews,
            showMarketplace = state.value.experience == ProviderExperience.EXPERIENCED,
        )
    }
}
