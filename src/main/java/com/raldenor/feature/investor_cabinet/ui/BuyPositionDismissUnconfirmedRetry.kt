/*
 * Adapts a BuyPositionViewModel into a no-argument callback; each invocation goes directly to its
 * dismissUnconfirmedRetry method.
 */
package com.raldenor.feature.investor_cabinet.ui

import com.raldenor.feature.investor_cabinet.BuyPositionViewModel

internal class BuyPositionDismissUnconfirmedRetry(
    private val viewModel: BuyPositionViewModel,
) : Function0<Unit> {
  override fun invoke() {
    viewModel.dismissUnconfirmedRetry()
  }
}
