/*
 * Carries the identifiers, proof digest and string-coded status, mode and condition of one
 * executed swap.
 */
package com.raldenor.core.data.repository

data class SwapExecutionResult(
        val operationId: String,
        val transactionId: String,
        val operationEnvelopeId: String,
        val proofDigest: String,
        val status: String,
        val executionMode: String,
        val conditionType: String,
)
