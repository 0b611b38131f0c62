package com.raldenor.feature.networkprovider

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** Wi-Fi auto mode card content; toggling is sent to the view model. */
internal class WifiAutoModeContent(
    private val viewModel: NetworkProviderViewModel,
    private val state: State<NetworkProviderState>,
) {
    @Composable
    operator fun invoke() {
        // ToggleWifiAutoMode carries no value, so the card never says which state it expects next.
        WifiAutoModeCard(
            enabled = state.value.wifiAutoModeEnabled,
            status = state.value.wifiAutoModeStatus,
            onToggle = { viewModel.onIntent(NetworkProviderIntent.ToggleWifiAutoMode) },
        )
    }
}
