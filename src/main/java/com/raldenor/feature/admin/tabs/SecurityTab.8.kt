package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.designsystem.theme.localPNRedesignColors
import com.raldenor.domain.server.model.AdminFraudStats
import com.raldenor.feature.admin.R

// Block with fraud counts by severity, then frozen and blocked counts.
// Non-zero counts get an accent color.
@Composable
private fun FraudStatsCard(stats: AdminFraudStats) {
	val colors = localPNRedesignColors.current
	PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
		Column(
			modifier = Modifier.padding(12.dp),
			verticalArrangement = Arrangement.spacedBy(8.dp)
		) {
			Text(
				text = stringResource(R.string.admin_security_fraud_stats_title),
				style = PNRedesignTypography.blockName,
				color = colors.textPrimary
			)
			// Equal weights split the row evenly: three items share the width left after two 8dp
			// gaps.
			Row(
				modifier = Modifier.fillMaxWidth(),
				horizontalArrangement = Arrangement.spacedBy(8.dp)
			) {
				// Severity labels are fixed literals here, while the frozen and blocked labels
				// come from string resources.
				FraudStatItem(
					modifier = Modifier.weight(1f),
					label = "HIGH",
					value = stats.highCount.toString(),
					accentColor = if (stats.highCount > 0) {
						PNSemanticTheme.colors.error
					} else {
						null
					}
				)
				FraudStatItem(
					modifier = Modifier.weight(1f),
					label = "MED",
					value = stats.medCount.toString(),
					accentColor = if (stats.medCount > 0) {
						PNSemanticTheme.colors.warning
					} else {
						null
					}
				)
				// LOW always passes a null accent, so even a non-zero low count keeps the plain
				// color, unlike the other four counts.
				FraudStatItem(
					modifier = Modifier.weight(1f),
					label = "LOW",
					value = stats.lowCount.toString(),
					accentColor = null
				)
			}
			// Two equal-weight items, so each takes half the width after one 8dp gap.
			Row(
				modifier = Modifier.fillMaxWidth(),
				horizontalArrangement = Arrangement.spacedBy(8.dp)
			) {
				FraudStatItem(
					modifier = Modifier.weight(1f),
					label = stringResource(R.string.admin_security_frozen),
					value = stats.frozenCount.toString(),
					accentColor = if (stats.frozenCount > 0) {
						PNSemanticTheme.colors.warning
					} else {
						null
					}
				)
				FraudStatItem(
					modifier = Modifier.weight(1f),
					label = stringResource(R.string.admin_security_blocked),
					value = stats.blockedCount.toString(),
					accentColor = if (stats.blockedCount > 0) {
						PNSemanticTheme.colors.error
					} else {
						null
					}
				)
			}
		}
	}
}
