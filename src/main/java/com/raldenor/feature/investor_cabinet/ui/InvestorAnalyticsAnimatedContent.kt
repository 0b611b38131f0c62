/*
 * Renders the investor analytics body as one column: a row of period filter chips, then an
 * earnings line chart, an ROI card and a source donut chart, each shown only when its data allows.
 * Data and the period callback are fixed at construction, and invoke emits the UI. A chip tap only
 * reports the period, so the highlight moves once a new instance carries the new selectedPeriod.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.component.redesign.PNRedesignChipVariant
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNSemanticColors
import com.raldenor.core.network.model.response.investor.EarningsChartPoint
import com.raldenor.core.network.model.response.investor.InvestorROIResponse
import com.raldenor.core.network.model.response.investor.SourceBreakdownItem

class InvestorAnalyticsAnimatedContent(
    private val earningsChart: List<EarningsChartPoint>,
    private val semantic: PNSemanticColors,
    private val roiData: InvestorROIResponse?,
    private val sourceBreakdown: List<SourceBreakdownItem>,
    private val selectedPeriod: String,
    private val onPeriodChange: (String) -> Unit
) {

    @Composable
    operator fun invoke(it: AnimatedVisibilityScope) {
        Column(
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                verticalAlignment = Alignment.Top
            ) {
                // One chip is emitted per entry of PERIODS, in its order.
                for (period in PERIODS) {
                    PNRedesignChip(
                        text = period.uppercase(),
                        variant = PNRedesignChipVariant.Filter,
                        selected = period == selectedPeriod,
                        onClick = { onPeriodChange(period) },
                    )
                }
            }
            // An empty chart list emits no chart at all rather than an empty one.
            if (earningsChart.isNotEmpty()) {
                AnalyticsLineChart(
                    points = earningsChart,
                    accentColor = semantic.accent,
                    gridColor = semantic.borderDefault,
                )
            }
            if (roiData != null) {
                ROICard(roi = roiData)
            }
            // The donut needs at least one strictly positive amount: sources at 0.0 and -5.0 leave
            // it out, while 0.0 and 3.0 show it.
            if (sourceBreakdown.isNotEmpty() && sourceBreakdown.any { item -> item.amountUsd > 0.0 }) {
                SourceDonutChart(sources = sourceBreakdown)
            }
        }
    }
}
