/*
 * Returns the marketplace repository's unified balance, or null when its Result fails or the call
 * throws an Exception.
 */
package com.raldenor.feature.investor_cabinet

import com.raldenor.domain.marketplace.model.BalanceData

internal suspend fun InvestorCabinetViewModel.fetchUnifiedBalance(): BalanceData? =
    try {
        marketplaceRepository.getUnifiedBalance().getOrNull()
    } catch (e: Exception) {
        null
    }
