/*
 * Immutable screen state for adding share to an existing investor position: the position's current
 * share and expiry, the share text typed, the paying currency, fetched pricing and wallet
 * balances, and fields holding computed USD and crypto cost and affordability, alongside loading,
 * upgrading, error and dialog flags.
 */
package com.raldenor.feature.investor_cabinet

import com.raldenor.core.network.model.response.investor.InvestorBalanceDto
import com.raldenor.core.network.model.response.investor.InvestorPricingResponse

/**
 * The defaults describe an empty form with nothing loaded: no pricing, no balances, zero amounts,
 * "PNODE" selected, one remaining year, and every flag false.
 */
data class UpgradePositionState(
    val positionId: String = "",
    val currentSharePercent: Double = 0.0,
    val expiresAt: String = "",
    val additionalShareText: String = "",
    val selectedCurrency: String = "PNODE",
    val pricing: InvestorPricingResponse? = null,
    val walletBalances: List<InvestorBalanceDto> = emptyList(),
    val remainingYears: Int = 1,
    val remainingDays: Long = 0,
    val calculatedCostUsd: Double = 0.0,
    val calculatedCostCrypto: Double = 0.0,
    val selectedCurrencyBalance: Double = 0.0,
    val canAfford: Boolean = false,
    val isLoading: Boolean = false,
    val isUpgrading: Boolean = false,
    val error: String? = null,
    val upgradeSuccess: Boolean = false,
    val showConfirmDialog: Boolean = false,
    val showUnconfirmedRetryDialog: Boolean = false,
    val isCheckingUnconfirmed: Boolean = false
)
