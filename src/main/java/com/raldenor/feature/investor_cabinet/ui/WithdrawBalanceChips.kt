/*
 * Draws one chip per entry in the withdraw state's balances inside the caller's FlowRow, marking
 * as selected any chip whose currency equals the state's selected currency. Tapping a chip passes
 * its currency to the view model's setCurrency.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.feature.investor_cabinet.WithdrawState
import com.raldenor.feature.investor_cabinet.WithdrawViewModel

// One chip per balance currency; tapping a chip selects that currency
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.WithdrawBalanceChips(
	state: State<WithdrawState>,
	viewModel: WithdrawViewModel
) {
	for (element in state.value.balances) {
		// Balances that share a currency would all show as selected together.
		val isSelected = element.safeCurrency == state.value.selectedCurrency
		// Keyed on the view model and the element, so each chip keeps the same click lambda across
		// recompositions until either key changes.
		val onClick = remember(viewModel, element) { { viewModel.setCurrency(element.safeCurrency) } }
		PNRedesignChip(
			text = element.safeCurrency,
			selected = isSelected,
			onClick = onClick
		)
	}
}
