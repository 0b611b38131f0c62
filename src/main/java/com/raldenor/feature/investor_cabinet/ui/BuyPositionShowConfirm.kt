/*
 * No-argument callback bound to a BuyPositionViewModel; each invocation calls its showConfirm
 * method.
 */
package com.raldenor.feature.investor_cabinet.ui

import com.raldenor.feature.investor_cabinet.BuyPositionViewModel

internal class BuyPositionShowConfirm(
    private val viewModel: BuyPositionViewModel,
) : Function0<Unit> {
  override fun invoke() {
    viewModel.showConfirm()
  }
}
