package com.raldenor.core.data.repository

import com.raldenor.core.network.api.SwapHistoryItem

/**
 * Every call returns its outcome wrapped in a Result rather than a bare value.
 */
interface SwapRepository {
    suspend fun getQuote(
        direction: String,
        amount: String,
        manualOptions: SwapManualOptions = SwapManualOptions(),
    ): Result<SwapQuote>

    /**
     * idempotencyKey has no default and follows defaulted parameters, so callers that skip those
     * must pass it by name.
     */
    suspend fun executeSwap(
        direction: String,
        amount: String,
        minToAmount: String? = null,
        manualOptions: SwapManualOptions = SwapManualOptions(),
        idempotencyKey: String,
    ): Result<SwapExecutionResult>

    suspend fun getGlobalArbitrageOpportunity(): Result<GlobalArbitrageOpportunity>

    suspend fun getArbitragePairRates(): Result<List<ArbitragePairRate>>

    suspend fun getUserArbitrageOpportunityOverlay(): Result<UserArbitrageOpportunityOverlay>

    suspend fun claimArbitrage(
        epochId: String,
        opportunityId: String,
        idempotencyKey: String,
        displayedQuoteProofDigest: String,
        displayedOverlayProofDigest: String,
    ): Result<ArbitrageClaimResult>

    suspend fun getArbitrageOperationProof(
        operationEnvelopeId: String,
    ): Result<ArbitrageOperationProof>

    suspend fun getMicroArbitrageOpportunity(
        direction: String,
        amount: String,
    ): Result<MicroArbitrageOpportunity>

    suspend fun claimMicroArbitrage(
        opportunityId: String,
        idempotencyKey: String,
    ): Result<MicroArbitrageClaim>

    /**
     * With defaults this fetches the first page of 20 items.
     */
    suspend fun getHistory(
        limit: Int = 20,
        offset: Int = 0,
    ): Result<List<SwapHistoryItem>>
}
