/*
 * Declares the swap and arbitrage data contract, where every operation suspends and reports its
 * outcome through Result. It also holds shared error-code strings, a parser that turns a direction
 * string into a SwapPair, a BigDecimal rate calculator working on amount strings, and a Result
 * wrapper. Parsing and rate calculation return or throw without touching shared state, so they can
 * be called in any order.
 */
package com.raldenor.core.data.repository

import com.raldenor.core.network.api.SwapHistoryItem
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.CancellationException

/**
 * Callers get failures as Result.failure rather than thrown exceptions; executeSwap and both claim
 * calls take a caller-supplied idempotencyKey.
 */
interface SwapRepository {
    suspend fun getQuote(
        direction: String,
        amount: String,
        manualOptions: SwapManualOptions = SwapManualOptions(),
    ): Result<SwapQuote>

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

    suspend fun getHistory(
        limit: Int = 20,
        offset: Int = 0,
    ): Result<List<SwapHistoryItem>>
}

internal const val SWAP_IDEMPOTENCY_KEY_CONFLICT_ERROR = "idempotency_key_conflict"

internal const val ARBITRAGE_CLAIM_UNAVAILABLE_ERROR = "arbitrage_claim_unavailable"

internal const val ARBITRAGE_CLAIM_COMMIT_UNKNOWN_ERROR = "arbitrage_claim_commit_unknown"

/** Parses a direction such as "usdt_to_bnb" into a pair on BSC. */
internal fun String.toSwapPair(): SwapPair {
    // Input is lowercased first, so "USDT_TO_BNB" and "usdt_to_bnb" parse alike.
    val normalized = lowercase()
    // Only the first "_to_" splits, so "a_to_b_to_c" yields from "A" and to "B_TO_C".
    val separatorIndex = normalized.indexOf("_to_")
    // This rejects a missing separator (-1), an empty left side (0), and nothing after "_to_". For
    // "usdt_to_bnb", the index is 4 and 4 + 4 = 8 < 11, so it passes.
    if (separatorIndex <= 0 || separatorIndex + 4 >= normalized.length) {
        throw IllegalArgumentException("unsupported_swap_direction:$this")
    }
    val from = normalized.substring(0, separatorIndex).uppercase()
    val to = normalized.substring(separatorIndex + 4).uppercase()
    // isBlank catches sides made only of spaces, and from == to rejects swapping an asset into
    // itself.
    if (from.isBlank() || to.isBlank() || from == to) {
        throw IllegalArgumentException("unsupported_swap_direction:$this")
    }
    return SwapPair(
        fromAssetCode = from,
        fromChain = "BSC",
        toAssetCode = to,
        toChain = "BSC",
    )
}

/**
 * Gives toAmount per fromAmount, or "" when fromAmount is null, zero, negative or unparseable. For
 * example, "3" over "2" gives "1.5", and "1" over "3" gives "0.333333333333".
 */
internal fun calculateRate(toAmount: String?, fromAmount: String?): String {
    return try {
        val from = BigDecimal(fromAmount ?: "0")
        val to = BigDecimal(toAmount ?: "0")
        if (from <= BigDecimal.ZERO) {
            ""
        } else {
            // Twelve decimal places with HALF_UP rounding, then trailing zeros stripped and plain
            // notation so no exponent appears.
            to.divide(from, 12, RoundingMode.HALF_UP)
                .stripTrailingZeros()
                .toPlainString()
        }
    } catch (_: Exception) {
        ""
    }
}

/** Wraps [block] in a [Result], letting coroutine cancellation propagate. */
private inline fun <T> safeCall(block: () -> T): Result<T> {
    return try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
