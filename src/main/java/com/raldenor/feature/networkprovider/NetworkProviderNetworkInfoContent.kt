/*
 * Draws the expandable network info card entirely from provider state. Toggle and refresh taps
 * become intents to the view model. The card's open state and refreshing spinner only change once
 * the view model updates isNetworkInfoExpanded or isNetworkInfoRefreshing.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class NetworkProviderNetworkInfoContent(
  private val viewModel: NetworkProviderViewModel,
  private val state: State<NetworkProviderState>,
) {
  @Composable
  operator fun invoke() {
    // Carrier, connection, Wi-Fi, IP, metered and roaming fields are passed through unchanged, so
    // whatever the state holds, including empty values, is what the card receives.
    ExpandableNetworkInfoCard(
      isExpanded = state.value.isNetworkInfoExpanded,
      onToggleExpand = { viewModel.onIntent(NetworkProviderIntent.ToggleNetworkInfoExpanded) },
      onRefresh = { viewModel.onIntent(NetworkProviderIntent.RefreshNetworkInfo) },
      isRefreshing = state.value.isNetworkInfoRefreshing,
      carrierName = state.value.carrierName,
      connectionType = state.value.connectionType,
      wifiSsid = state.value.wifiSsid,
      wifiBand = state.value.wifiBand,
      internalIp = state.value.internalIp,
      externalIp = state.value.externalIp,
      isMetered = state.value.isMetered,
      isRoaming = state.value.isRoaming,
    )
  }
}
