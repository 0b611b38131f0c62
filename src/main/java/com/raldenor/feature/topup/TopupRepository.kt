package com.raldenor.feature.topup

import java.math.BigDecimal

interface TopupRepository {
    suspend fun loadBalanceUsd(): BigDecimal
    suspend fun loadConfig(): TopupContracts

    @Throws(TopupApiException::class)
    suspend fun createIntent(
        method: TopupMethod,
        amountUsd: BigDecimal,
        walletAddress: String,
        idempotencyKey: String,
    ): TopupInvoice

    /**
     * intentId here is the one carried by the TopupInvoice.
     */
    @Throws(TopupApiException::class)
    suspend fun claimTopup(intentId: String, txHash: String): TopupStatusResult

    @Throws(TopupApiException::class)
    suspend fun getTopupStatus(intentId: String): TopupStatusResult
}
