/*
 * Wraps one call to investorAnalyticsSectionRestart as a Function2 object, so the section can be
 * run again with the same stored arguments.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.raldenor.core.network.model.response.investor.EarningsChartPoint
import com.raldenor.core.network.model.response.investor.InvestorROIResponse
import com.raldenor.core.network.model.response.investor.SourceBreakdownItem

// Holds the captured section arguments and forwards them, with the composer, to the section's recomposition body.
class InvestorAnalyticsSectionLambda(
    val earningsChart: List<EarningsChartPoint>,
    val response: InvestorROIResponse?,
    val sourceBreakdown: List<SourceBreakdownItem>,
    val selectedPeriod: String,
    val isLoading: Boolean,
    val onPeriodChange: (String) -> Unit,
    val modifier: Modifier,
    val changed: Int,
    val defaults: Int
) : Function2<Composer, Int, Unit> {

    /**
     * Forwards the nine stored values in declaration order, then the composer and flags given by
     * the caller; changed and defaults stay the values fixed at construction.
     */
    override fun invoke(composer: Composer, flags: Int) {
        return investorAnalyticsSectionRestart(
            this.earningsChart,
            this.response,
            this.sourceBreakdown,
            this.selectedPeriod,
            this.isLoading,
            this.onPeriodChange,
            this.modifier,
            this.changed,
            this.defaults,
            composer,
            flags
        )
    }
}
