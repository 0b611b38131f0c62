/*
 * Holds one arbitrage claim as the network layer receives it. Every field is nullable and defaults
 * to null, so a payload that omits any field still yields an object.
 */
package com.raldenor.core.network.api

/**
 * Atomic amounts are kept as strings rather than numbers. The balance deltas arrive as a nested
 * list, and property names stay snake_case.
 */
data class ArbitrageClaimResponse(
    val schema_version: Int? = null,
    val claim_id: String? = null,
    val claim_sequence: Long? = null,
    val epoch_id: String? = null,
    val opportunity_id: String? = null,
    val status: String? = null,
    val execution_state: String? = null,
    val operation_id: String? = null,
    val transaction_id: String? = null,
    val source_asset: ArbitrageAssetKeyResponse? = null,
    val input_atomic: String? = null,
    val output_atomic: String? = null,
    val net_atomic: String? = null,
    val pnode_gas_atomic: String? = null,
    val balance_deltas: List<ArbitrageClaimBalanceDeltaResponse>? = null,
    val reconciliation_status: String? = null,
    val proof_state: String? = null,
    val failure_reason: String? = null,
    val committed_at: String? = null,
    val result_digest: String? = null,
    val proof_boundary: String? = null,
)
