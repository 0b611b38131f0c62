/*
 * Pairs a run id with the ordered step log from runTinyProof.
 */
package com.raldenor.core.data.repository

data class AmmProofRunResult(
    val runId: String,
    val steps: List<String>,
)
