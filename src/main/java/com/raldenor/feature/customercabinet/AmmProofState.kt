/*
 * Immutable screen state for the AMM proof: the target pair's details, the joined proof scope, and
 * the latest run's id, steps and outcome.
 */
package com.raldenor.feature.customercabinet

data class AmmProofState(
    val isLoading: Boolean = false,
    val pairLabel: String = "PNODE-BSC / USDT-BSC",
    val pairStatus: String = "unknown",
    val pairId: String = "",
    val reserves: String = "",
    val proofScope: String = "",
    val runId: String = "",
    val steps: List<String> = emptyList(),
    val error: String? = null,
    val success: Boolean = false,
)
