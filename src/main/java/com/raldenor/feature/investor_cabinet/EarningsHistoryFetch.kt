/*
 * Fetches daily earning entries from the repository, always passing the fixed argument 30.
 */
package com.raldenor.feature.investor_cabinet

import com.raldenor.core.network.model.response.investor.DailyEarningDto

internal suspend fun InvestorCabinetViewModel.fetchEarningsHistory(): Result<List<DailyEarningDto>> =
    repository.getEarningsHistory(30)
