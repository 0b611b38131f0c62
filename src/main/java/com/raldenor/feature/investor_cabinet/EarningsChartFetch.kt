/*
 * Requests earnings chart data for the given period string, passing it straight to the repository
 * and returning its Result.
 */
package com.raldenor.feature.investor_cabinet

import com.raldenor.core.network.model.response.investor.InvestorEarningsChartResponse

internal suspend fun InvestorCabinetViewModel.fetchEarningsChart(activePeriod: String): Result<InvestorEarningsChartResponse> =
    repository.getEarningsChart(activePeriod)
