/*
 * Holds the whole top-up flow as one immutable value; its defaults are the starting state: METHOD
 * step, IDLE status, no method, contracts or invoice, and zero balance and prices.
 */
package com.raldenor.feature.topup

import java.math.BigDecimal

/**
 * As a data class, each change is a copy; typed text such as walletAddressInput and txHashInput is
 * kept apart from walletAddress and txHash.
 */
data class TopupState(
    val isLoading: Boolean = false,
    val step: TopupStep = TopupStep.METHOD,
    val method: TopupMethod? = null,
    val amountUsdInput: String = "",
    val walletConnected: Boolean = false,
    val walletAddressInput: String = "",
    val walletAddress: String = "",
    val intentId: String = "",
    val txStatus: TopupStatus = TopupStatus.IDLE,
    val txHash: String = "",
    val txHashInput: String = "",
    val txExplorerUrl: String = "",
    val statusMessage: String = "",
    val errorMessage: String? = null,
    val confirmations: Int = 0,
    val contracts: TopupContracts? = null,
    val currentBalanceUsd: BigDecimal = BigDecimal.ZERO,
    val pnodePriceUsd: BigDecimal = BigDecimal.ZERO,
    val bnbPriceUsd: BigDecimal = BigDecimal.ZERO,
    val paymentUri: String = "",
    val intentKey: String = "",
    val invoice: TopupInvoice? = null,
    val invoiceFinal: Boolean = false,
    val isSubmitting: Boolean = false,
    val errorAction: TopupErrorAction? = null,
)
