/*
 * Holds the withdrawal screen's immutable state and derives the selected balance, the parsed
 * amount and whether a withdrawal may be submitted. Because isValid needs a preview matching the
 * current currency and amount, changing either makes a loaded preview stale until a new one
 * arrives.
 */
package com.raldenor.feature.investor_cabinet

import com.raldenor.core.network.model.response.investor.InvestorBalanceDto
import com.raldenor.core.network.model.response.investor.InvestorWithdrawalDto
import com.raldenor.core.network.model.response.investor.WithdrawPreviewDto
import kotlin.math.abs

/**
 * State starts with isLoading true and the USDT-BSC currency selected.
 */
data class WithdrawState(
    val balances: List<InvestorBalanceDto> = emptyList(),
    val selectedCurrency: String = "USDT-BSC",
    val amountText: String = "",
    val addressText: String = "",
    val isLoading: Boolean = true,
    val isWithdrawing: Boolean = false,
    val error: String? = null,
    val withdrawSuccess: Boolean = false,
    val showConfirmDialog: Boolean = false,
    val hasPendingWalletChange: Boolean = false,
    val walletFreezeUntil: String? = null,
    val pendingNewAddress: String? = null,
    val withdrawals: List<InvestorWithdrawalDto> = emptyList(),
    val withdrawalHistoryError: String? = null,
    val preview: WithdrawPreviewDto? = null,
    val isPreviewLoading: Boolean = false,
    val previewError: String? = null,
    val minAmountUsd: Double = 0.20
) {
    /**
     * Null when no balance has the selected currency; isValid then treats the balance as 0.0.
     */
    val selectedBalance: InvestorBalanceDto?
        get() = balances.find { it.currency == selectedCurrency }
    /**
     * Empty or unparseable text gives 0.0, for example "1,5", which fails the amount > 0 check in
     * isValid.
     */
    val amount: Double get() = amountText.toDoubleOrNull() ?: 0.0

    // The loaded preview belongs to the currently selected currency and entered amount
    val hasCurrentPreview: Boolean
        get() = preview != null &&
            preview.currency == selectedCurrency &&
            abs(preview.amount - amount) < 0.00000001

    // Requires a "0x" address with 40 hex digits, enough balance and an up-to-date preview
    val isValid: Boolean get() = !isWithdrawing &&
        amount > 0.0 &&
        addressText.startsWith("0x") &&
        addressText.length == 42 &&
        addressText.substring(2).all { it in "0123456789abcdefABCDEF" } &&
        (selectedBalance?.amount ?: 0.0) >= amount &&
        hasCurrentPreview
}
