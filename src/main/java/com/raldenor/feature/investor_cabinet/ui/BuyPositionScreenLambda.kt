/*
 * Holds a BuyPositionState, six callbacks and an Int of flags, and calls BuyPositionScreen with
 * them whenever it is invoked with a Composer and an Int.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.runtime.Composer
import com.raldenor.feature.investor_cabinet.BuyPositionState

class BuyPositionScreenLambda(
    val state: BuyPositionState,
    val onYearsChange: (Int) -> Unit,
    val onSharePercentChange: (String) -> Unit,
    val onAmountChange: (Double) -> Unit,
    val onCurrencyChange: (String) -> Unit,
    val onRefreshPreview: () -> Unit,
    val onShowConfirm: () -> Unit,
    val flags: Int,
) : Function2<Composer?, Int, Unit> {
  /**
   * Arguments go in constructor order, followed by the composer and changed values passed to this
   * call.
   */
  override fun invoke(composer: Composer?, changed: Int) {
    BuyPositionScreen(
        state,
        onYearsChange,
        onSharePercentChange,
        onAmountChange,
        onCurrencyChange,
        onRefreshPreview,
        onShowConfirm,
        flags,
        composer,
        changed,
    )
  }
}
