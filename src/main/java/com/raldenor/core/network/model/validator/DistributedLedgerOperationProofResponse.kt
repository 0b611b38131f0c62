/*
 * Holds a Merkle inclusion proof for one ledger operation, read by Gson from snake_case JSON keys:
 * the block that holds it, the leaf's index and hash, the sibling hashes along its path, and the
 * Merkle root.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so any key the response leaves out reads as null
 * and callers must check before use.
 */
data class DistributedLedgerOperationProofResponse(
    @SerializedName("operation_envelope_id") val operationEnvelopeId: String? = null,
    @SerializedName("transaction_id") val transactionId: String? = null,
    @SerializedName("block_id") val blockId: String? = null,
    @SerializedName("block_sequence") val blockSequence: Long? = null,
    @SerializedName("block_hash") val blockHash: String? = null,
    @SerializedName("leaf_index") val leafIndex: Int? = null,
    @SerializedName("leaf_hash") val leafHash: String? = null,
    @SerializedName("sibling_hashes") val siblingHashes: List<String>? = null,
    @SerializedName("merkle_root") val merkleRoot: String? = null,
    @SerializedName("proof_state") val proofState: String? = null,
    @SerializedName("ready_at") val readyAt: String? = null,
)
