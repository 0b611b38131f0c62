/*
 * Holds the premium purchase screen state: loaded entitlements with their load error, the USDT
 * balance, the chosen entitlement and typed amount, and the purchase progress, error and result.
 * It starts out loading.
 */
package com.raldenor.feature.investor_cabinet

import com.raldenor.core.network.model.response.investor.PremiumBuyResponse
import com.raldenor.core.network.model.response.investor.PremiumEntitlementDto

data class PremiumUiState(
    val isLoading: Boolean = true,
    val entitlements: List<PremiumEntitlementDto> = emptyList(),
    val error: String? = null,
    val usdtBalance: Double = 0.0,
    val selectedEntitlementId: String? = null,
    val amountText: String = "",
    val isPurchasing: Boolean = false,
    val purchaseError: String? = null,
    val purchaseSuccess: PremiumBuyResponse? = null,
)
