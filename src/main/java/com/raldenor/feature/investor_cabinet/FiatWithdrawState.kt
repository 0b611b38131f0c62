/*
 * Immutable snapshot of the fiat withdrawal form, holding FiatBankAccountItem accounts, the
 * selected account id, balance, rate and USD figures.
 */
package com.raldenor.feature.investor_cabinet

/**
 * Defaults describe a loading form with nothing selected, zero amounts and submission disabled.
 */
data class FiatWithdrawState(
    val isLoading: Boolean = true,
    val kycVerified: Boolean = false,
    val bankAccounts: List<FiatBankAccountItem> = emptyList(),
    val selectedBankAccountId: String? = null,
    val pnodeBalance: Double = 0.0,
    val pnodeUsdRate: Double = 0.0,
    val amountPnodeText: String = "",
    val amountUSD: Double = 0.0,
    val feeUSD: Double = 0.0,
    val netAmountUSD: Double = 0.0,
    val isSubmitting: Boolean = false,
    val canSubmit: Boolean = false,
    val userMessage: String? = null,
)
