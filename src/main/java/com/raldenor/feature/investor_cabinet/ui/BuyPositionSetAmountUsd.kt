/*
 * One-argument callback that hands each Double amount unchanged to setAmountUsd on the held
 * BuyPositionViewModel.
 */
package com.raldenor.feature.investor_cabinet.ui

import com.raldenor.feature.investor_cabinet.BuyPositionViewModel

internal class BuyPositionSetAmountUsd(
    private val viewModel: BuyPositionViewModel,
) : Function1<Double, Unit> {
  override fun invoke(amountUsd: Double) {
    viewModel.setAmountUsd(amountUsd)
  }
}
