/*
 * Holds one claim's outcome as an immutable value: identifiers, source asset, amounts kept as
 * strings, balance deltas, and reconciliation and proof status fields.
 */
package com.raldenor.core.data.repository

/**
 * The data class derives equality from every field, comparing balanceDeltas element by element.
 */
data class ArbitrageClaimResult(
    val claimId: String,
    val epochId: String,
    val opportunityId: String,
    val status: String,
    val executionState: String,
    val operationId: String,
    val transactionId: String,
    val sourceAsset: ArbitrageAsset,
    val inputAtomic: String,
    val outputAtomic: String,
    val netAtomic: String,
    val pnodeGasAtomic: String,
    val balanceDeltas: List<ArbitrageClaimBalanceDelta>,
    val reconciliationStatus: String,
    val proofState: String,
    val failureReason: String,
    val committedAt: String,
    val resultDigest: String,
    val proofBoundary: String,
)
