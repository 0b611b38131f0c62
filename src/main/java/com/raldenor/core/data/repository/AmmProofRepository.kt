package com.raldenor.core.data.repository

import java.util.concurrent.CancellationException

private const val DEBUG_FALLBACK_PREFIX = "debug-integrity-fallback-"

private suspend fun <T> safeCall(block: suspend () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        Result.failure(error)
    }

private const val TARGET_PAIR_ID = "146bc853-fd5c-4f98-8cab-34f523e8ffa7"

/**
 * Amounts are decimal strings for the base asset and then the quote asset.
 */
internal val AMM_PROOF_ADD_PLANS = listOf(
    AmmProofAddPlan("PNODE", "BSC", "BNB", "BSC", "1", "0.0001"),
    AmmProofAddPlan("PNODE", "BSC", "PLEX", "BSC", "1", "1"),
    AmmProofAddPlan("BNB", "BSC", "USDT", "BSC", "0.0001", "0.1"),
    AmmProofAddPlan("BNB", "BSC", "PLEX", "BSC", "0.0001", "1"),
    AmmProofAddPlan("USDT", "BSC", "PLEX", "BSC", "0.1", "1"),
    AmmProofAddPlan("PNODE", "BSC", "USDT", "BSC", "0.013", "0.001"),
)
