/*
 * No-argument callback bound to one BuyPositionViewModel; each invocation calls its refreshPreview
 * method.
 */
package com.raldenor.feature.investor_cabinet.ui

import com.raldenor.feature.investor_cabinet.BuyPositionViewModel

internal class BuyPositionRefreshPreview(
    private val viewModel: BuyPositionViewModel,
) : Function0<Unit> {
  override fun invoke() {
    viewModel.refreshPreview()
  }
}
