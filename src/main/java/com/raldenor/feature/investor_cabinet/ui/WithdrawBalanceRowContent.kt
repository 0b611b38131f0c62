/*
 * Lays out one balance as a full-width row with the currency on the left and a right-aligned
 * column on the right. The column holds the raw amount above an approximate USD value. Only the
 * currency text changes colour with the selection flag.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticColors
import com.raldenor.core.network.model.response.investor.InvestorBalanceDto

import java.util.Locale

// Balance block content: currency on the left, amount and its USD estimate on the right
@Composable
internal fun ColumnScope.WithdrawBalanceRowContent(
	balance: InvestorBalanceDto,
	isSelected: Boolean,
	semantic: PNSemanticColors
) {
	val usdValue = balance.usdValue
	// Locale.US fixes a dot as the decimal separator on every device, and %.2f gives two decimals
	// with no grouping, so 1234.5 becomes "1234.50".
	val formatted = String.format(Locale.US, "%.2f", usdValue)
	Row(
		modifier = Modifier.fillMaxWidth(),
		horizontalArrangement = Arrangement.SpaceBetween,
		verticalAlignment = Alignment.CenterVertically
	) {
		Text(
			text = balance.safeCurrency,
			color = if (isSelected) semantic.accent else semantic.textPrimary,
			fontWeight = FontWeight.Bold,
			style = PNRedesignTypography.infoNote
		)
		Column(
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.End
		) {
			Text(
				text = balance.amount.toString(),
				color = semantic.textPrimary,
				fontWeight = FontWeight.Medium,
				style = PNRedesignTypography.number
			)
			Text(
				text = "~$$formatted",
				color = semantic.textSecondary,
				style = PNRedesignTypography.hint
			)
		}
	}
}
