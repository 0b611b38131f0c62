/*
 * Builds canonical JSON byte payloads for signing availability challenges, restore requests and
 * validation attestations, and checks a validation payload against its assignment. validate checks
 * identity, deadline and header fields, rebuilds the canonical header bytes and compares them with
 * the decoded Base64 header, then checks that the SHA-256 of those bytes equals blockHash. It then
 * checks item positions, recomputes the Merkle root from the leaf hashes, and checks item order
 * with the comparator. The ValidationResult it returns is what attestationSigningPayload
 * serializes. Every builder writes keys in a fixed order through appendJsonString, so reordering
 * or re-escaping anything changes the signed or compared bytes.
 */
package com.raldenor.feature.validatorcabinet

import com.raldenor.core.network.model.validator.DistributedLedgerAvailabilityChallengeResponse
import com.raldenor.core.network.model.validator.DistributedLedgerOperationBlockHeaderResponse
import com.raldenor.core.network.model.validator.DistributedLedgerRestoreRequestResponse
import com.raldenor.core.network.model.validator.DistributedLedgerValidationAssignmentResponse
import com.raldenor.core.network.model.validator.DistributedLedgerValidationItemResponse
import com.raldenor.core.network.model.validator.DistributedLedgerValidationPayloadResponse
import java.security.MessageDigest
import java.time.Instant
import java.util.Base64

object DistributedLedgerProtocolCodec {
    /**
     * This is the value written into the availability and restore payloads, and the only header
     * schema that validate accepts.
     */
    const val SCHEMA_VERSION = 1

    // Orders by claim sequence when both differ and are present, otherwise by time, item type and source id.
    private val operationItemComparator = Comparator<DistributedLedgerValidationItemResponse> { left, right ->
        val leftClaimSequence = left.claimSequence
        val rightClaimSequence = right.claimSequence
        // If either sequence is null, or both are equal, the comparison falls through to time. For
        // example, null vs 5 is ordered by occurredAt, not by sequence.
        if (leftClaimSequence != null && rightClaimSequence != null && leftClaimSequence != rightClaimSequence) {
            leftClaimSequence.compareTo(rightClaimSequence)
        } else {
            // The timestamps are compared as parsed instants, not as strings. A timestamp that is
            // not ISO-8601 makes Instant.parse throw, and that exception escapes from sortedWith
            // inside validate.
            val occurred = Instant.parse(left.occurredAt).compareTo(Instant.parse(right.occurredAt))
            if (occurred != 0) {
                occurred
            } else {
                val type = left.itemType.compareTo(right.itemType)
                if (type != 0) type else left.sourceId.compareTo(right.sourceId)
            }
        }
    }

    /**
     * validate only returns a result after requiring orderValid, so a returned instance carries
     * orderValid = true.
     */
    data class ValidationResult(
        val blockHash: String,
        val merkleRoot: String,
        val policyVersion: String,
        val schemaVersion: Int,
        val orderValid: Boolean,
        val availabilityValid: Boolean,
    )

    /**
     * Numbers are written unquoted and strings escaped, in exactly this key order. Any signature
     * over these bytes depends on both the order and the escaping.
     */
    fun availabilitySigningPayload(challenge: DistributedLedgerAvailabilityChallengeResponse, responseDigest: String): ByteArray =
        buildString {
            append('{')
            append("\"schema_version\":").append(SCHEMA_VERSION)
            append(",\"challenge_id\":"); appendJsonString(challenge.id)
            append(",\"node_profile_id\":"); appendJsonString(challenge.nodeProfileId)
            append(",\"assignment_id\":"); appendJsonString(challenge.assignmentId)
            append(",\"block_id\":"); appendJsonString(challenge.blockId)
            append(",\"shard_index\":").append(challenge.shardIndex)
            append(",\"nonce\":"); appendJsonString(challenge.nonce)
            append(",\"expected_commitment\":"); appendJsonString(challenge.expectedCommitment)
            append(",\"response_digest\":"); appendJsonString(responseDigest)
            append(",\"policy_version\":"); appendJsonString(challenge.policyVersion)
            append(",\"issued_at\":"); appendJsonString(challenge.issuedAt)
            append(",\"deadline_at\":"); appendJsonString(challenge.deadlineAt)
            append('}')
        }.toByteArray(Charsets.UTF_8)

    /**
     * This has the same layout as the availability payload, with request_id, session_id (from
     * restoreSessionId) and manifest_id in place of challenge_id.
     */
    fun restoreSigningPayload(request: DistributedLedgerRestoreRequestResponse, responseDigest: String): ByteArray =
        buildString {
            append('{')
            append("\"schema_version\":").append(SCHEMA_VERSION)
            append(",\"request_id\":"); appendJsonString(request.id)
            append(",\"session_id\":"); appendJsonString(request.restoreSessionId)
            append(",\"node_profile_id\":"); appendJsonString(request.nodeProfileId)
            append(",\"assignment_id\":"); appendJsonString(request.assignmentId)
            append(",\"manifest_id\":"); appendJsonString(request.manifestId)
            append(",\"block_id\":"); appendJsonString(request.blockId)
            append(",\"shard_index\":").append(request.shardIndex)
            append(",\"nonce\":"); appendJsonString(request.nonce)
            append(",\"expected_commitment\":"); appendJsonString(request.expectedCommitment)
            append(",\"response_digest\":"); appendJsonString(responseDigest)
            append(",\"policy_version\":"); appendJsonString(request.policyVersion)
            append(",\"issued_at\":"); appendJsonString(request.issuedAt)
            append(",\"deadline_at\":"); appendJsonString(request.deadlineAt)
            append('}')
        }.toByteArray(Charsets.UTF_8)

    /**
     * schema_version comes from the validation result rather than the constant and sits
     * mid-object. The booleans are written as bare true/false literals.
     */
    fun attestationSigningPayload(
        nodeProfileId: String,
        assignment: DistributedLedgerValidationAssignmentResponse,
        validation: ValidationResult,
        signedAt: String,
    ): ByteArray =
        buildString {
            append('{')
            append("\"node_profile_id\":"); appendJsonString(nodeProfileId)
            append(",\"assignment_id\":"); appendJsonString(assignment.id)
            append(",\"block_id\":"); appendJsonString(assignment.blockId)
            append(",\"block_hash\":"); appendJsonString(validation.blockHash)
            append(",\"merkle_root\":"); appendJsonString(validation.merkleRoot)
            append(",\"schema_version\":").append(validation.schemaVersion)
            append(",\"order_valid\":").append(validation.orderValid)
            append(",\"availability_valid\":").append(validation.availabilityValid)
            append(",\"policy_version\":"); appendJsonString(validation.policyVersion)
            append(",\"signed_at\":"); appendJsonString(signedAt)
            append('}')
        }.toByteArray(Charsets.UTF_8)

    /**
     * Each failed check throws IllegalArgumentException through require. The cheap field
     * comparisons run before Base64 decoding, hashing and Merkle work.
     */
    fun validate(
        assignment: DistributedLedgerValidationAssignmentResponse,
        payload: DistributedLedgerValidationPayloadResponse,
    ): ValidationResult {
        require(payload.assignmentId == assignment.id) { "validation assignment mismatch" }
        // The deadline is strict: a deadline equal to the current instant counts as expired.
        require(Instant.parse(payload.deadlineAt).isAfter(Instant.now())) { "validation assignment expired" }
        require(payload.blockHash == assignment.blockHash) { "validation block hash mismatch" }
        require(payload.header.sequence == assignment.blockSequence) { "validation block sequence mismatch" }
        require(payload.header.merkleRoot == assignment.merkleRoot) { "validation merkle root mismatch" }
        require(payload.header.policyVersion == assignment.policyVersion) { "validation policy mismatch" }
        require(payload.header.schemaVersion == SCHEMA_VERSION) { "unsupported distributed ledger schema" }
        // The Base64 decoder throws IllegalArgumentException on malformed input. Re-encoding the
        // parsed header and comparing bytes ties the structured fields to the exact bytes that are
        // hashed on the next lines.
        val canonicalHeader = Base64.getDecoder().decode(payload.headerCanonicalBase64)
        require(canonicalHeader.contentEquals(canonicalHeaderBytes(payload.header))) { "canonical header fields mismatch" }
        require(sha256Hex(canonicalHeader) == payload.blockHash) { "canonical header digest mismatch" }

        // A null item list becomes empty, which then fails the count check below.
        val items = payload.items ?: emptyList()
        // An empty list is rejected even when itemCount is 0. Three items with itemCount 3 pass
        // this check.
        require(items.size == payload.header.itemCount && items.isNotEmpty()) { "validation item count mismatch" }
        // Positions must be 0, 1, 2 … matching list index exactly, so a gap, a duplicate or a
        // shuffled list fails here.
        items.forEachIndexed { index, item ->
            require(item.position == index) { "validation item position gap" }
            require(isSha256(item.leafHash) && isSha256(item.proofDigest)) { "validation item digest malformed" }
        }
        val computedRoot = merkleRoot(items.map(DistributedLedgerValidationItemResponse::leafHash))
        require(computedRoot == payload.header.merkleRoot) { "validation merkle proof mismatch" }
        // sortedWith is stable, so items the comparator ties keep their received order. Comparing
        // identity strings detects any item that lands at a different index after sorting.
        val expectedOrder = items.sortedWith(operationItemComparator).map(::identity)
        val actualOrder = items.map(::identity)
        val orderValid = actualOrder == expectedOrder
        val availabilityValid = true
        require(orderValid) { "validation operation order mismatch" }
        return ValidationResult(
            blockHash = payload.blockHash,
            merkleRoot = payload.header.merkleRoot,
            policyVersion = payload.header.policyVersion,
            schemaVersion = payload.header.schemaVersion,
            orderValid = orderValid,
            availabilityValid = availabilityValid,
        )
    }

    /**
     * The output is lowercase hex with two characters per byte (64 in total), the same format
     * isSha256 accepts.
     */
    fun sha256Hex(payload: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(payload).joinToString(separator = "") { "%02x".format(it) }

    /**
     * Leaves are decoded to 32 bytes and each pair is concatenated into 64 bytes before hashing.
     * With leaves A, B, C the levels are H(A‖B), H(C‖C), then H of those two. A single leaf is
     * returned as-is, unhashed.
     */
    fun merkleRoot(leafHashes: List<String>): String {
        require(leafHashes.isNotEmpty()) { "empty merkle tree" }
        var level = leafHashes.map(::decodeSha256)
        while (level.size > 1) {
            val next = mutableListOf<ByteArray>()
            var index = 0
            while (index < level.size) {
                val left = level[index]
                // An unpaired last node is hashed with itself.
                val right = level.getOrElse(index + 1) { left }
                next += MessageDigest.getInstance("SHA-256").digest(left + right)
                index += 2
            }
            level = next
        }
        // The loop exits only when one node remains, so single() sees exactly one element.
        return level.single().joinToString(separator = "") { "%02x".format(it) }
    }

    /**
     * graph_root_ref is omitted when null or empty, so those two cases yield identical bytes.
     * Field order must match what produced headerCanonicalBase64 or the contentEquals check fails.
     */
    private fun canonicalHeaderBytes(header: DistributedLedgerOperationBlockHeaderResponse): ByteArray =
        buildString {
            append('{')
            append("\"schema_version\":").append(header.schemaVersion)
            append(",\"block_version\":"); appendJsonString(header.blockVersion)
            append(",\"sequence\":").append(header.sequence)
            append(",\"previous_block_hash\":"); appendJsonString(header.previousBlockHash)
            append(",\"merkle_root\":"); appendJsonString(header.merkleRoot)
            append(",\"payload_digest\":"); appendJsonString(header.payloadDigest)
            append(",\"policy_version\":"); appendJsonString(header.policyVersion)
            val graphRootRef = header.graphRootRef
            if (!graphRootRef.isNullOrEmpty()) {
                append(",\"graph_root_ref\":"); appendJsonString(graphRootRef)
            }
            append(",\"key_epoch_id\":"); appendJsonString(header.keyEpochId)
            append(",\"coding_version\":"); appendJsonString(header.codingVersion)
            append(",\"item_count\":").append(header.itemCount)
            append(",\"opened_at\":"); appendJsonString(header.openedAt)
            append(",\"closed_at\":"); appendJsonString(header.closedAt)
            append('}')
        }.toByteArray(Charsets.UTF_8)

    /**
     * Fields are joined with '|'. A null claimSequence renders as the text "null".
     */
    private fun identity(item: DistributedLedgerValidationItemResponse): String =
        "${item.position}|${item.itemType}|${item.sourceId}|${item.claimSequence}|${item.occurredAt}|${item.proofDigest}|${item.leafHash}"

    /**
     * Only lowercase hex is accepted, so an uppercase digest of the right length is rejected.
     */
    private fun isSha256(value: String): Boolean = value.length == 64 && value.all { it in '0'..'9' || it in 'a'..'f' }

    private fun decodeSha256(value: String): ByteArray {
        require(isSha256(value)) { "malformed SHA-256 digest" }
        // Each two-character pair parses to 0..255. toByte wraps values above 127 to negatives
        // while keeping the bit pattern, so "ff" becomes -1.
        return ByteArray(32) { index -> value.substring(index * 2, index * 2 + 2).toInt(16).toByte() }
    }

    private fun StringBuilder.appendJsonString(value: String): StringBuilder {
        append('"')
        value.forEach { char ->
            when (char) {
                '"' -> append("\\\"")
                '\\' -> append("\\\\")
                '\b' -> append("\\b")
                '\u000C' -> append("\\f")
                '\n' -> append("\\n")
                '\r' -> append("\\r")
                '\t' -> append("\\t")
                '<' -> append("\\u003c")
                '>' -> append("\\u003e")
                '&' -> append("\\u0026")
                '\u2028' -> append("\\u2028")
                '\u2029' -> append("\\u2029")
                else -> if (char.code < 0x20) append("\\u").append(char.code.toString(16).padStart(4, '0')) else append(char)
            }
        }
        return append('"')
    }
}
