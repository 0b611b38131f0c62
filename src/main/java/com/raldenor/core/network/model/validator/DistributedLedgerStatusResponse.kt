/*
 * Gson fills this status snapshot from JSON, mapping each annotated snake_case key to a property:
 * five Long counters and five strings.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

/**
 * Fields such as mode, pruning and proofFinalization are kept as raw text, so no set of allowed
 * values is checked here and callers compare them as plain strings.
 */
data class DistributedLedgerStatusResponse(
    @SerializedName("mode") val mode: String,
    @SerializedName("proof_finalization") val proofFinalization: String,
    @SerializedName("storage_rewards") val storageRewards: String,
    @SerializedName("pruning") val pruning: String,
    @SerializedName("last_block_sequence") val lastBlockSequence: Long,
    @SerializedName("pending_items") val pendingItems: Long,
    @SerializedName("active_nodes") val activeNodes: Long,
    @SerializedName("degraded_assignments") val degradedAssignments: Long,
    @SerializedName("proof_sla_breaches") val proofSlaBreaches: Long,
    @SerializedName("authority_boundary") val authorityBoundary: String,
)
