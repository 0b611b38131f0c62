/*
 * Shows a small text-style button labelled from the investor_max string resource. Pressing it
 * calls the view model's setMaxAmount. The click lambda is remembered against the view model, so
 * it stays the same instance across recompositions.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.feature.investor_cabinet.R
import com.raldenor.feature.investor_cabinet.WithdrawViewModel

// Text button that fills in the full available amount
@Composable
internal fun WithdrawMaxButton(
	viewModel: WithdrawViewModel
) {
	val label = stringResource(R.string.investor_max)
	val onClick = remember(viewModel) { { viewModel.setMaxAmount() } }
	PNRedesignButton(
		label = label,
		onClick = onClick,
		variant = PNRedesignButtonVariant.Text,
		size = PNRedesignButtonSize.Sm
	)
}
