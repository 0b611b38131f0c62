/*
 * One-argument callback that passes each Int years value unchanged to setYears on the held
 * BuyPositionViewModel.
 */
package com.raldenor.feature.investor_cabinet.ui

import com.raldenor.feature.investor_cabinet.BuyPositionViewModel

internal class BuyPositionSetYears(
    private val viewModel: BuyPositionViewModel,
) : Function1<Int, Unit> {
  override fun invoke(years: Int) {
    viewModel.setYears(years)
  }
}
