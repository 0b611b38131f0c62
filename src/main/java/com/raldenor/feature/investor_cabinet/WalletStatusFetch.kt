/*
 * Requests wallet status from the repository and returns its Result as is.
 */
package com.raldenor.feature.investor_cabinet

import com.raldenor.core.network.model.response.investor.WalletStatusResponse

internal suspend fun InvestorCabinetViewModel.fetchWalletStatus(): Result<WalletStatusResponse> =
    repository.getWalletStatus()
