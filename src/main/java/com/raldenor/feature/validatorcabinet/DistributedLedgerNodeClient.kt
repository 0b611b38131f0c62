/*
 * Runs one work cycle of a distributed ledger node: it checks the local settings, sends a profile
 * heartbeat at most once a minute, then fetches a work bundle from ValidatorApi and acts on it.
 * With storage opt-in it mirrors the assigned shards into a no-backup directory within the server
 * quota, then answers availability challenges and restore requests from those files. Without
 * storage opt-in it deletes every local shard. With validation opt-in it validates each live
 * assignment through DistributedLedgerProtocolCodec and submits a signed attestation. Any HTTP
 * failure or rejected submission throws, which ends the rest of the cycle.
 */
package com.raldenor.feature.validatorcabinet

import android.content.Context
import com.raldenor.core.network.api.ValidatorApi
import com.raldenor.core.network.model.validator.DistributedLedgerAvailabilityProofRequest
import com.raldenor.core.network.model.validator.DistributedLedgerChallengeResponse
import com.raldenor.core.network.model.validator.DistributedLedgerRestoreRequestViewResponse
import com.raldenor.core.network.model.validator.DistributedLedgerRestoreShardRequest
import com.raldenor.core.network.model.validator.DistributedLedgerStorageAssignmentResponse
import com.raldenor.core.network.model.validator.DistributedLedgerValidatorAttestationRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.time.Instant
import java.util.Base64
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

@Singleton
class DistributedLedgerNodeClient @Inject constructor(
    @ApplicationContext context: Context,
    private val validatorApi: ValidatorApi,
    private val identity: DistributedLedgerNodeIdentity
) {
    /**
     * Lives under noBackupFilesDir, which Android leaves out of automatic backups; every shard and
     * temporary file of this client is kept here.
     */
    private val shardDirectory = File(context.noBackupFilesDir, SHARD_DIRECTORY)
    /**
     * Starts at 0, so the first cycle after the process starts always sends a heartbeat; it is
     * held only in memory.
     */
    private var lastHeartbeatAtMillis = 0L

    /**
     * Steps run in a fixed order: heartbeat, work fetch, storage duties, then validation. A throw
     * at any step skips all later steps and later assignments until the next call.
     */
    suspend fun runCycle(settings: DistributedLedgerNodeSettings) {
        if (!settings.enabled) return
        heartbeatIfDue(settings)
        val workResponse = validatorApi.getDistributedLedgerWork(identity.deviceRef())
        if (!workResponse.isSuccessful) {
            throw IllegalStateException("distributed ledger work HTTP ${workResponse.code()}")
        }
        val work = workResponse.body() ?: throw IllegalArgumentException("distributed ledger work body missing")
        val profile = work.profile ?: throw IllegalArgumentException("distributed ledger profile missing")
        val storageAssignments = work.storageAssignments.orEmpty()
        // Storage work runs before the validation opt-in check, so shards stay in step with the
        // settings even when validation is off.
        if (settings.storageOptIn) {
            synchronizeShards(storageAssignments, profile.storageQuotaBytes)
            resolveAvailabilityChallenges(work.availabilityChallenges.orEmpty())
            resolveRestoreRequests(work.restoreRequests.orEmpty())
        } else {
            removeAllShards()
        }
        if (!settings.validationOptIn) return
        val assigned = work.validationAssignments
            .orEmpty()
            .filter { it.state == "assigned" && Instant.parse(it.deadlineAt).isAfter(Instant.now()) }
        for (assignment in assigned) {
            val payloadResponse = validatorApi.getDistributedLedgerValidationPayload(assignment.id)
            if (!payloadResponse.isSuccessful) {
                throw IllegalStateException(
                    "distributed ledger validation payload HTTP ${payloadResponse.code()}"
                )
            }
            val payload = payloadResponse.body()
                ?: throw IllegalArgumentException("distributed ledger validation payload missing")
            // attestedAt is captured once and used both in the signed payload and in the request,
            // so the signature covers the exact time that is sent.
            val result = DistributedLedgerProtocolCodec.validate(assignment, payload)
            val attestedAt = Instant.now().toString()
            val signingPayload = DistributedLedgerProtocolCodec.attestationSigningPayload(
                nodeProfileId = profile.id,
                assignment = assignment,
                validation = result,
                signedAt = attestedAt
            )
            val submitted = validatorApi.submitDistributedLedgerValidatorAttestation(
                DistributedLedgerValidatorAttestationRequest(
                    id = UUID.randomUUID().toString(),
                    nodeProfileId = profile.id,
                    assignmentId = assignment.id,
                    blockId = assignment.blockId,
                    blockHash = result.blockHash,
                    merkleRoot = result.merkleRoot,
                    schemaVersion = result.schemaVersion,
                    orderValid = result.orderValid,
                    availabilityValid = result.availabilityValid,
                    policyVersion = result.policyVersion,
                    signedAt = attestedAt,
                    signatureBase64 = identity.sign(signingPayload)
                )
            )
            // A missing body counts as a rejection, because null is not equal to true.
            if (!submitted.isSuccessful || submitted.body()?.accepted != true) {
                throw IllegalStateException("distributed ledger validator proof rejected")
            }
        }
    }

    private suspend fun heartbeatIfDue(settings: DistributedLedgerNodeSettings) {
        val now = System.currentTimeMillis()
        // With the 60-second interval, a cycle 30 000 ms after a successful heartbeat skips it,
        // and one at 60 000 ms sends it.
        if (now - lastHeartbeatAtMillis < HEARTBEAT_INTERVAL_MILLIS) return
        val response = validatorApi.upsertDistributedLedgerProfile(
            identity.buildProfileRequest(
                validationOptIn = settings.validationOptIn,
                storageOptIn = settings.storageOptIn,
                storageLimitGb = settings.storageLimitGb
            )
        )
        if (!response.isSuccessful || response.body() == null) {
            throw IllegalStateException("distributed ledger heartbeat HTTP ${response.code()}")
        }
        // The timestamp moves forward only after a successful response, so a failed heartbeat is
        // retried on the next cycle.
        lastHeartbeatAtMillis = now
    }

    private suspend fun synchronizeShards(
        assignments: List<DistributedLedgerStorageAssignmentResponse>,
        serverQuotaBytes: Long
    ) {
        if (!shardDirectory.exists() && !shardDirectory.mkdirs()) {
            throw IllegalStateException("distributed ledger shard directory unavailable")
        }
        // A shard is kept only while its assignment is in one of these states; any other state
        // makes its file eligible for deletion below.
        val activeStates = setOf("assigned", "stored", "challenged", "healthy", "paused")
        val active = assignments.filter { it.state in activeStates }
        val activeIds = active.map { it.id }.toSet()
        // The file name without its extension is the assignment id, so any .shard file whose id is
        // not active is deleted; .tmp files are not matched here.
        shardDirectory.listFiles().orEmpty()
            .filter { it.extension == SHARD_EXTENSION && it.nameWithoutExtension !in activeIds }
            .forEach { it.delete() }

        // The quota is measured against the bytes on disk after the cleanup, not against the sizes
        // the server reports.
        var usedBytes = shardDirectory.listFiles().orEmpty()
            .filter { it.extension == SHARD_EXTENSION }
            .sumOf { it.length() }
        for (assignment in active) {
            val target = shardFile(assignment.id)
            // A file is reused only if both its length and its SHA-256 match; otherwise it is
            // deleted and its length is taken off usedBytes before the quota check.
            if (target.exists()) {
                if (target.length() == assignment.shardSize &&
                    DistributedLedgerProtocolCodec.sha256Hex(target.readBytes()) == assignment.shardDigest
                ) {
                    continue
                }
                val staleLength = target.length()
                if (target.delete()) usedBytes -= staleLength
            }
            val nextUsed = usedBytes + assignment.shardSize
            // Example: with 900 bytes used, a 200-byte shard and a 1000-byte quota, 1100 > 1000,
            // so this shard is skipped and the loop moves on. A negative quota counts as 0, so
            // nothing is downloaded.
            if (assignment.shardSize <= 0L || nextUsed > serverQuotaBytes.coerceAtLeast(0L)) continue
            val response = validatorApi.getDistributedLedgerAssignedShard(assignment.id)
            if (!response.isSuccessful) {
                throw IllegalStateException("distributed ledger shard HTTP ${response.code()}")
            }
            val body = response.body() ?: throw IllegalArgumentException("distributed ledger shard missing")
            // The response must describe the same assignment, digest and size that the work bundle
            // gave, or the whole sync stops.
            if (body.assignmentId != assignment.id || body.shardDigest != assignment.shardDigest || body.shardSize != assignment.shardSize) {
                throw IllegalStateException("distributed ledger shard assignment mismatch")
            }
            val bytes = Base64.getDecoder().decode(body.encryptedShardBase64)
            val verified = bytes.size.toLong() == assignment.shardSize &&
                DistributedLedgerProtocolCodec.sha256Hex(bytes) == assignment.shardDigest
            if (!verified) throw IllegalStateException("distributed ledger shard digest mismatch")
            val temporary = File(shardDirectory, "${assignment.id}.tmp")
            // Write to a temporary file first, then rename for an atomic commit
            try {
                FileOutputStream(temporary).use { output ->
                    output.write(bytes)
                    // The data is flushed to the device before the rename, so the final .shard
                    // name never points at a partly written file.
                    output.fd.sync()
                }
                if (!temporary.renameTo(target)) {
                    throw IllegalStateException("distributed ledger shard atomic commit failed")
                }
                // usedBytes grows by the size on disk, so later shards in the same loop are
                // checked against the quota including this one.
                usedBytes += target.length()
            } finally {
                // The decoded buffer is zero-filled on every path. After a successful rename the
                // temporary name no longer exists, so the delete only matters on failure.
                bytes.fill(0)
                temporary.delete()
            }
        }
    }

    private suspend fun resolveAvailabilityChallenges(
        challenges: List<DistributedLedgerChallengeResponse>
    ) {
        // Only challenges still in state "issued" are answered; expired ones and ones whose shard
        // file is absent are skipped without a call.
        for (challengeResponse in challenges.filter { it.state == "issued" }) {
            val challenge = challengeResponse.challenge
            if (!Instant.parse(challenge.deadlineAt).isAfter(Instant.now())) continue
            val shard = shardFile(challenge.assignmentId)
            if (!shard.isFile) continue
            val observedCommitment = DistributedLedgerProtocolCodec.sha256Hex(shard.readBytes())
            // A local digest that differs from the expected commitment is logged and skipped, so
            // no proof is sent for a damaged file; the loop goes on with the next challenge.
            if (observedCommitment != challenge.expectedCommitment) {
                Timber.tag(TAG).w("stored distributed ledger shard failed local commitment check")
                continue
            }
            val signingPayload = DistributedLedgerProtocolCodec.availabilitySigningPayload(
                challenge = challenge,
                responseDigest = observedCommitment
            )
            val submitted = validatorApi.submitDistributedLedgerAvailabilityProof(
                challengeId = challenge.id,
                request = DistributedLedgerAvailabilityProofRequest(
                    responseDigest = observedCommitment,
                    signatureBase64 = identity.sign(signingPayload)
                )
            )
            if (!submitted.isSuccessful || submitted.body()?.accepted != true) {
                throw IllegalStateException("distributed ledger availability proof rejected")
            }
        }
    }

    private suspend fun resolveRestoreRequests(
        requests: List<DistributedLedgerRestoreRequestViewResponse>
    ) {
        for (requestView in requests.filter { it.state == "issued" }) {
            val request = requestView.request
            if (!Instant.parse(request.deadlineAt).isAfter(Instant.now())) continue
            val shard = shardFile(request.assignmentId)
            if (!shard.isFile) continue
            // The whole shard is read into memory because it is both hashed and uploaded as
            // Base64.
            val bytes = shard.readBytes()
            try {
                val commitment = DistributedLedgerProtocolCodec.sha256Hex(bytes)
                if (commitment != request.expectedCommitment) {
                    Timber.tag(TAG).w("stored distributed ledger restore shard failed commitment")
                    // The continue still runs the finally block, so the buffer is cleared on this
                    // path too.
                    continue
                }
                val signingPayload = DistributedLedgerProtocolCodec.restoreSigningPayload(
                    request = request,
                    responseDigest = commitment
                )
                val submitted = validatorApi.submitDistributedLedgerRestoreShard(
                    requestId = request.id,
                    request = DistributedLedgerRestoreShardRequest(
                        encryptedShardBase64 = Base64.getEncoder().encodeToString(bytes),
                        responseDigest = commitment,
                        signatureBase64 = identity.sign(signingPayload)
                    )
                )
                if (!submitted.isSuccessful || submitted.body()?.accepted != true) {
                    throw IllegalStateException("distributed ledger restore response rejected")
                }
            } finally {
                bytes.fill(0)
            }
        }
    }

    /**
     * UUID.fromString throws IllegalArgumentException for an id that is not a UUID, which ends the
     * current sync, challenge or restore pass.
     */
    private fun shardFile(assignmentId: String): File {
        // Only UUID ids are accepted, so the file stays inside the shard directory
        UUID.fromString(assignmentId)
        return File(shardDirectory, "$assignmentId.$SHARD_EXTENSION")
    }

    /**
     * Runs when storage opt-in is off and clears both committed and leftover temporary files; the
     * directory itself is left in place.
     */
    private fun removeAllShards() {
        shardDirectory.listFiles().orEmpty()
            .filter { it.extension == SHARD_EXTENSION || it.extension == "tmp" }
            .forEach { it.delete() }
    }

    /**
     * SHARD_EXTENSION names the committed files, and the file names depend on it.
     */
    private companion object {
        const val TAG = "DistributedLedgerNode"
        const val SHARD_DIRECTORY = "distributed_ledger_shards_v1"
        const val SHARD_EXTENSION = "shard"
        const val HEARTBEAT_INTERVAL_MILLIS = 60_000L
    }
}
