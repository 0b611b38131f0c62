/*
 * Adapts a BuyPositionViewModel into a no-argument callback; every invocation calls
 * confirmUnconfirmedRetry on it, and it holds no other state.
 */
package com.raldenor.feature.investor_cabinet.ui

import com.raldenor.feature.investor_cabinet.BuyPositionViewModel

internal class BuyPositionConfirmUnconfirmedRetry(
    private val viewModel: BuyPositionViewModel,
) : Function0<Unit> {
  override fun invoke() {
    viewModel.confirmUnconfirmedRetry()
  }
}
