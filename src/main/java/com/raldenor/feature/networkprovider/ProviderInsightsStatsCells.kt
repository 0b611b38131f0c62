/*
 * Renders three insight cells for a provider (uptime, reliability and node count), separated by
 * dividers, all drawn by one invoke call. The constructor values are read only inside invoke. The
 * ColumnScope is held so that each cell can take an equal weight(1f) share of the column.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Hub
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Verified
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.theme.PNSemanticColors

import kotlin.math.roundToInt

class ProviderInsightsStatsCells(
    private val uptimePercent: Double,
    private val colors: PNSemanticColors,
    private val scope: ColumnScope,
    private val reliabilityScore: Double,
    private val onlineNodes: Int,
    private val totalNodes: Int
) {
    @Composable
    operator fun invoke() {
        // The thresholds test the unrounded value, so 94.6 shows as "95%" yet falls in the 80 band
        // with resource_status_medium. Below 10 the label is empty and no parenthesised suffix is
        // appended.
        val uptimeStatus = when {
            uptimePercent >= 95 -> stringResource(R.string.resource_status_normal)
            uptimePercent >= 80 -> stringResource(R.string.resource_status_medium)
            uptimePercent >= 10 -> stringResource(R.string.resource_status_high)
            else -> ""
        }
        // The colour bands repeat the label bands above, so changing one threshold means changing
        // both. The last argument scales the percent to a fraction, so 87.4 becomes 0.874.
        InsightCellWithIcon(
            Icons.Default.Speed,
            stringResource(R.string.provider_uptime),
            "${uptimePercent.roundToInt()}%${if (uptimeStatus.isNotEmpty()) " ($uptimeStatus)" else ""}",
            when {
                uptimePercent >= 95 -> colors.success
                uptimePercent >= 80 -> colors.warning
                uptimePercent >= 10 -> colors.error
                else -> colors.textMuted
            },
            with(scope) { Modifier.weight(1f) }, (uptimePercent / 100f).toFloat()
        )
        InsightDivider()

        // Reliability uses its own bands of 90, 70 and 10. A score of 75.2 shows "75%" with
        // resource_status_medium in the warning colour.
        val reliabilityStatus = when {
            reliabilityScore >= 90 -> stringResource(R.string.resource_status_normal)
            reliabilityScore >= 70 -> stringResource(R.string.resource_status_medium)
            reliabilityScore >= 10 -> stringResource(R.string.resource_status_high)
            else -> ""
        }
        InsightCellWithIcon(
            Icons.Default.Verified,
            stringResource(R.string.provider_reliability),
            "${reliabilityScore.roundToInt()}%${if (reliabilityStatus.isNotEmpty()) " ($reliabilityStatus)" else ""}",
            when {
                reliabilityScore >= 90 -> colors.success
                reliabilityScore >= 70 -> colors.warning
                reliabilityScore >= 10 -> colors.error
                else -> colors.textMuted
            },
            with(scope) { Modifier.weight(1f) }, (reliabilityScore / 100f).toFloat()
        )
        InsightDivider()

        // The node cell passes no fraction argument and uses the success colour whenever at least
        // one node is online. totalNodes affects only the text.
        InsightCellWithIcon(
            Icons.Default.Hub,
            stringResource(R.string.provider_insights_nodes),
            "$onlineNodes / $totalNodes",
            if (onlineNodes > 0) colors.success else colors.textMuted,
            with(scope) { Modifier.weight(1f) }
        )
    }
}
