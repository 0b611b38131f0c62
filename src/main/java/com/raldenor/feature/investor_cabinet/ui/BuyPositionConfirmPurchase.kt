/*
 * Wraps a BuyPositionViewModel as a no-argument callback that forwards each call to its
 * confirmPurchase method.
 */
package com.raldenor.feature.investor_cabinet.ui

import com.raldenor.feature.investor_cabinet.BuyPositionViewModel

internal class BuyPositionConfirmPurchase(
    private val viewModel: BuyPositionViewModel,
) : Function0<Unit> {
  override fun invoke() {
    viewModel.confirmPurchase()
  }
}
