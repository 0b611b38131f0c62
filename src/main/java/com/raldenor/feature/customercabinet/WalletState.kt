package com.raldenor.feature.customercabinet

import com.raldenor.core.network.api.MoneyHubResponse

/**
 * State of the wallet screen.
 */
data class WalletState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    // Portfolio totals
    val totalPortfolioUsd: String = "0",
    val assets: List<WalletAssetUi> = emptyList(),
    val error: String? = null,
    // Transfer dialog
    val showTransferDialog: Boolean = false,
    val transferTarget: String = "",
    val transferAmount: String = "",
    val transferPassword: String = "",
    val transferInProgress: Boolean = false,
    val isRecipientValid: Boolean? = null,
    val showSuccessAnimation: Boolean = false,
    // Transfer fee preview
    val selectedTransferAsset: String = "PNODE",
    val transferFeeRate: String = "",
    val transferFeeAmount: String = "",
    val transferNetAmount: String = "",
    val isLoadingFeePreview: Boolean = false,
    val transferAssetBalances: Map<String, String> = emptyMap(),
    // Recent recipients
    val recentRecipients: List<RecentRecipientDto> = emptyList(),
    val isLoadingRecipients: Boolean = false,
    // Transfer confirmation
    val isTransferSubmitting: Boolean = false,
    val showTransferConfirmWarning: Boolean = false,
    // Transfer daily/weekly/monthly limits
    val transferDailyUsed: String = "",
    val transferDailyLimit: String = "5000",
    val transferWeeklyUsed: String = "",
    val transferWeeklyLimit: String = "10000",
    val transferMonthlyUsed: String = "",
    val transferMonthlyLimit: String = "50000",
    val transferLimitsLoading: Boolean = false,
    // Recipient autocomplete search results
    val recipientSearchResults: List<RecipientSearchResult> = emptyList(),
    val isSearchingRecipients: Boolean = false,
    // Portfolio data
    val moneyHub: MoneyHubResponse? = null,
    val otherAccounts: List<WalletOtherAccountUi> = emptyList(),
    val portfolioPartial: Boolean = false,
    val ammLiquidity: WalletAmmLiquidityUi = WalletAmmLiquidityUi(),
    val ammLiquidityPairs: List<WalletAmmLiquidityUi> = emptyList(),
    val selectedAmmPairId: String = ""
)
