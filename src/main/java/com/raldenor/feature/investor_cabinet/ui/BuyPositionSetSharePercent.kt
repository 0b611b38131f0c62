/*
 * One-argument callback that forwards each share-percent String, as received, to setSharePercent
 * on the held BuyPositionViewModel.
 */
package com.raldenor.feature.investor_cabinet.ui

import com.raldenor.feature.investor_cabinet.BuyPositionViewModel

internal class BuyPositionSetSharePercent(
    private val viewModel: BuyPositionViewModel,
) : Function1<String, Unit> {
  override fun invoke(sharePercent: String) {
    viewModel.setSharePercent(sharePercent)
  }
}
