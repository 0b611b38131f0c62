/*
 * Holds the buy-position screen's immutable UI state: user inputs, pricing, local cost estimates,
 * the server preview and receipt, and flags for loading, purchasing and the unknown-outcome
 * dialogs. BuyPositionViewModel replaces it through copy on every change.
 */
package com.raldenor.feature.investor_cabinet

import com.raldenor.core.data.repository.BuyPositionPreview
import com.raldenor.core.data.repository.BuyPositionReceipt
import com.raldenor.core.network.model.response.investor.InvestorBalanceDto
import com.raldenor.core.network.model.response.investor.InvestorPricingResponse

data class BuyPositionState(
    val selectedYears: Int = 1,
    val sharePercentText: String = "",
    val selectedCurrency: String = "PNODE",
    val pricing: InvestorPricingResponse? = null,
    val calculatedCostUsd: Double = 0.0,
    val calculatedCostCrypto: Double = 0.0,
    val walletBalances: List<InvestorBalanceDto> = emptyList(),
    val selectedCurrencyBalance: Double = 0.0,
    val preview: BuyPositionPreview? = null,
    val isPreviewing: Boolean = false,
    val previewError: String? = null,
    val receipt: BuyPositionReceipt? = null,
    val isLoading: Boolean = false,
    val isLoadingBalances: Boolean = true,
    val isPurchasing: Boolean = false,
    val error: String? = null,
    val purchaseSuccess: Boolean = false,
    val showConfirmDialog: Boolean = false,
    val inputAmountUsd: Double? = null,
    val showUnconfirmedRetryDialog: Boolean = false,
    val isCheckingUnconfirmed: Boolean = false,
) {
    /**
     * True only when the server preview allows the purchase and no preview, purchase or balance
     * load is running; the view model takes spend ceilings from the preview only when this holds.
     */
    val canPurchase: Boolean
        get() = preview?.canPurchase == true && !isPreviewing && !isPurchasing && !isLoadingBalances
}
