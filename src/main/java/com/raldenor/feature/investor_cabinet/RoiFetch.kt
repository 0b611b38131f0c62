/*
 * Fetches ROI data through the repository and returns the Result as received.
 */
package com.raldenor.feature.investor_cabinet

import com.raldenor.core.network.model.response.investor.InvestorROIResponse

internal suspend fun InvestorCabinetViewModel.fetchRoi(): Result<InvestorROIResponse> =
    repository.getROI()
