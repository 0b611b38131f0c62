/*
 * Shows each NetworkProviderEffect collected from a flow as a snackbar on the given host. Error,
 * success and warning effects show the message they carry. A completed speed test shows preset
 * text instead.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class NetworkProviderEffectCollector(
  private val snackbarHostState: SnackbarHostState,
  private val speedTestCompletedText: String,
) : FlowCollector<NetworkProviderEffect> {
  /**
   * showSnackbar suspends until the snackbar goes away, so the next effect is not handled until
   * then and effects appear one after another.
   */
  override suspend fun emit(value: NetworkProviderEffect) {
    when (val effect = value) {
      is NetworkProviderEffect.ShowError -> snackbarHostState.showSnackbar(effect.message)
      is NetworkProviderEffect.ShowSuccess -> snackbarHostState.showSnackbar(effect.message)
      is NetworkProviderEffect.ShowWarning -> snackbarHostState.showSnackbar(effect.message)
      is NetworkProviderEffect.SpeedTestCompleted -> snackbarHostState.showSnackbar(speedTestCompletedText)
    }
  }
}
