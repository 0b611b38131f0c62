/*
 * One-argument callback that passes each currency String unchanged to setCurrency on the held view
 * model.
 */
package com.raldenor.feature.investor_cabinet.ui

import com.raldenor.feature.investor_cabinet.BuyPositionViewModel

internal class BuyPositionSetCurrency(
    private val viewModel: BuyPositionViewModel,
) : Function1<String, Unit> {
  override fun invoke(currency: String) {
    viewModel.setCurrency(currency)
  }
}
