/*
 * Groups one operation's block position and Merkle fields as an immutable value; nothing here
 * checks that the hashes agree.
 */
package com.raldenor.core.data.repository

data class ArbitrageOperationProof(
    val operationEnvelopeId: String,
    val transactionId: String,
    val blockId: String,
    val blockSequence: Long,
    val blockHash: String,
    val leafIndex: Int,
    val leafHash: String,
    val siblingHashes: List<String>,
    val merkleRoot: String,
    val proofState: String,
    val readyAt: String,
)
