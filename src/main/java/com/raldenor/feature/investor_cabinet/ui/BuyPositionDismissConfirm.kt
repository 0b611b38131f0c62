/*
 * Turns a BuyPositionViewModel into a no-argument callback that forwards each invocation to
 * dismissConfirm.
 */
package com.raldenor.feature.investor_cabinet.ui

import com.raldenor.feature.investor_cabinet.BuyPositionViewModel

internal class BuyPositionDismissConfirm(
    private val viewModel: BuyPositionViewModel,
) : Function0<Unit> {
  override fun invoke() {
    viewModel.dismissConfirm()
  }
}
