/*
 * Holds one claim as an immutable value: identifiers, status, amounts and timestamps are plain
 * strings, and only the two reserve version counters are Long.
 */
package com.raldenor.core.data.repository

/**
 * As a data class, equals and hashCode use all twenty fields, so two claims differing only in
 * committedAt are unequal; copy can change single fields.
 */
data class MicroArbitrageClaim(
    val claimId: String,
    val opportunityId: String,
    val operationEnvelopeId: String,
    val transactionId: String,
    val swapId: String,
    val ammSwapId: String,
    val quoteId: String,
    val status: String,
    val failureCode: String,
    val inputAmountBase: String,
    val outputAmountBase: String,
    val gasAmountBase: String,
    val gasPolicy: String,
    val gasOverdraftId: String,
    val gasOverdraftAmountBase: String,
    val reserveVersionBefore: Long,
    val reserveVersionAfter: Long,
    val proofDigest: String,
    val createdAt: String,
    val committedAt: String,
)
