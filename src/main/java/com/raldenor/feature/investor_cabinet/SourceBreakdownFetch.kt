/*
 * Loads the investor source breakdown from the repository and passes its Result through untouched.
 */
package com.raldenor.feature.investor_cabinet

import com.raldenor.core.network.model.response.investor.InvestorSourceBreakdownResponse

internal suspend fun InvestorCabinetViewModel.fetchSourceBreakdown(): Result<InvestorSourceBreakdownResponse> =
    repository.getSourceBreakdown()
