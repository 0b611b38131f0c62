/*
 * Keeps every argument of networkProviderScreenContent so the same screen call can be run again
 * later with identical callbacks, view models and flags. Only the composer and the outer changed
 * value come from each new call. The captured arguments are fixed when the object is built.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.runtime.Composer
import com.raldenor.feature.dashboard.DashboardViewModel

/**
 * Restart lambda of the network provider screen: re-runs the screen content with the captured
 * callbacks, view models and change flags.
 */
@Suppress("UNUSED", "UNUSED_PARAMETER")
class NetworkProviderScreenLambda(
  private val onAction0: () -> Unit,
  private val onAction1: () -> Unit,
  private val onAction2: () -> Unit,
  private val onAction3: () -> Unit,
  private val onAction4: () -> Unit,
  private val onAction5: () -> Unit,
  private val onAction6: () -> Unit,
  private val onAction7: () -> Unit,
  private val onAction8: () -> Unit,
  private val onAction9: () -> Unit,
  private val onAction10: () -> Unit,
  private val onAction11: () -> Unit,
  private val onAction12: () -> Unit,
  private val onAction13: () -> Unit,
  private val onAction14: () -> Unit,
  private val onAction15: () -> Unit,
  private val onAction16: () -> Unit,
  private val viewModel: NetworkProviderViewModel,
  private val dashboardViewModel: DashboardViewModel,
  private val changed0: Int,
  private val changed1: Int,
  private val changed2: Int,
) : Function2<Composer, Int, Unit> {
  /**
   * Compose supplies the composer and changed on each run. The seventeen actions, both view models
   * and changed0 to changed2 are always the values captured at construction.
   */
  override operator fun invoke(composer: Composer, changed: Int) {
    // Arguments are positional, so their order must match the parameter list of
    // networkProviderScreenContent exactly. Swapping two of the unit callbacks would still compile
    // but would wire buttons to the wrong handlers.
    networkProviderScreenContent(
      onAction0,
      onAction1,
      onAction2,
      onAction3,
      onAction4,
      onAction5,
      onAction6,
      onAction7,
      onAction8,
      onAction9,
      onAction10,
      onAction11,
      onAction12,
      onAction13,
      onAction14,
      onAction15,
      onAction16,
      viewModel,
      dashboardViewModel,
      changed0,
      changed1,
      changed2,
      composer,
      changed,
    )
  }
}
