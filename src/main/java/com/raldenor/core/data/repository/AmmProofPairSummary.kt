/*
 * Four display strings describing AMM pair state, which loadTargetPair fills with counts and
 * reserve text.
 */
package com.raldenor.core.data.repository

data class AmmProofPairSummary(
    val pairId: String,
    val status: String,
    val label: String,
    val reserveSummary: String,
)
