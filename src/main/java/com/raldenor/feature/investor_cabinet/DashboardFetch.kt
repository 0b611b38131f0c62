/*
 * Loads the investor dashboard through the view model's repository and returns its Result
 * unchanged.
 */
package com.raldenor.feature.investor_cabinet

import com.raldenor.core.network.model.response.investor.InvestorDashboardResponse

internal suspend fun InvestorCabinetViewModel.fetchDashboard(): Result<InvestorDashboardResponse> =
    repository.getDashboard()
