/*
 * Renders the provider hero block by reading two state holders. The phase, balances, credential
 * info, experience and debt come from provider state. The hourly rate and the USD price come from
 * dashboard state. The start request is sent as a ProviderStart intent to the view model.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.raldenor.feature.dashboard.DashboardState

internal class NetworkProviderHeroContent(
  private val viewModel: NetworkProviderViewModel,
  private val state: State<NetworkProviderState>,
  private val dashboardState: State<DashboardState>,
) {
  @Composable
  operator fun invoke() {
    // Each .value is read during composition, so a change in either provider or dashboard state
    // recomposes this block with fresh numbers.
    ProviderHeroBlock(
      startPhase = state.value.startPhase,
      availableBalance = state.value.availableBalance,
      pendingEarnings = state.value.pendingEarnings,
      hourlyRate = dashboardState.value.hourlyEarningRate,
      credentialNextAction = state.value.credentialNextAction,
      credentialError = state.value.credentialError,
      onStartAction = { viewModel.onIntent(NetworkProviderIntent.ProviderStart) },
      experience = state.value.experience,
      priceUsd = dashboardState.value.priceUsd,
      debt = state.value.debt,
    )
  }
}
