/*
 * Reads reinvest settings from the repository and hands back its Result without changes.
 */
package com.raldenor.feature.investor_cabinet

import com.raldenor.core.network.model.response.investor.ReinvestSettingsResponse

internal suspend fun InvestorCabinetViewModel.fetchReinvestSettings(): Result<ReinvestSettingsResponse> =
    repository.getReinvestSettings()
