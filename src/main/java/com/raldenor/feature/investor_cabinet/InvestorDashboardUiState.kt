/*
 * Models the investor dashboard screen as one of three states: loading, a loaded dashboard with an
 * available balance that defaults to zero, or an error message.
 */
package com.raldenor.feature.investor_cabinet

import com.raldenor.core.network.model.response.investor.InvestorDashboardResponse
import java.math.BigDecimal

sealed class InvestorDashboardUiState {
    object Loading : InvestorDashboardUiState()
    data class Success(
        val data: InvestorDashboardResponse,
        /** Available USDT balance. */
        val availableBalanceUsd: BigDecimal = BigDecimal.ZERO,
    ) : InvestorDashboardUiState()
    data class Error(val message: String) : InvestorDashboardUiState()
}
