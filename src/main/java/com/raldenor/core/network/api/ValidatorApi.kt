/*
 * Declares the Retrofit calls for validator nodes and for the distributed-ledger work a device
 * does. Every method is a suspend call that returns a Retrofit Response, so a non-2xx reply
 * arrives as a value the caller must check with isSuccessful rather than as a thrown exception.
 * Node calls attach, list and detach nodes keyed by blockchain id. Ledger calls read status and
 * profiles, fetch a device's work, read single assignments or operations by id, and then post
 * results; three of those posts share the proof-resolution response type. Every path is relative
 * and resolves against the client's base URL.
 */
package com.raldenor.core.network.api

import com.raldenor.core.network.model.validator.DistributedLedgerAssignedShardResponse
import com.raldenor.core.network.model.validator.DistributedLedgerAvailabilityProofRequest
import com.raldenor.core.network.model.validator.DistributedLedgerNodeWorkResponse
import com.raldenor.core.network.model.validator.DistributedLedgerOperationProofResponse
import com.raldenor.core.network.model.validator.DistributedLedgerProfileRequest
import com.raldenor.core.network.model.validator.DistributedLedgerProfileResponse
import com.raldenor.core.network.model.validator.DistributedLedgerProfilesResponse
import com.raldenor.core.network.model.validator.DistributedLedgerProofResolutionResponse
import com.raldenor.core.network.model.validator.DistributedLedgerRestoreShardRequest
import com.raldenor.core.network.model.validator.DistributedLedgerRewardSummaryResponse
import com.raldenor.core.network.model.validator.DistributedLedgerStatusResponse
import com.raldenor.core.network.model.validator.DistributedLedgerValidationPayloadResponse
import com.raldenor.core.network.model.validator.DistributedLedgerValidatorAttestationRequest
import com.raldenor.core.network.model.validator.ValidatorBlockchainResponse
import com.raldenor.core.network.model.validator.ValidatorBlockchainsResponse
import com.raldenor.core.network.model.validator.ValidatorConnectRequest
import com.raldenor.core.network.model.validator.ValidatorNodeResponse
import com.raldenor.core.network.model.validator.ValidatorNodesResponse
import com.raldenor.core.network.model.validator.ValidatorRequestBody
import com.raldenor.core.network.model.validator.ValidatorStatsResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ValidatorApi {

    /**
     * Creates a node from the request body and returns it; GET on the same collection path lists
     * the nodes.
     */
    @POST("api/v1/validator/nodes")
    suspend fun connectNode(@Body request: ValidatorConnectRequest): Response<ValidatorNodeResponse>

    @GET("api/v1/validator/nodes")
    suspend fun getNodes(): Response<ValidatorNodesResponse>

    /**
     * The blockchain id goes into the path rather than a body, and Retrofit URL-encodes it, so a
     * slash in an id becomes %2F instead of starting a new segment. Response<Unit> leaves callers
     * to judge the outcome from the status code alone.
     */
    @DELETE("api/v1/validator/nodes/{blockchain_id}")
    suspend fun disconnectNode(@Path("blockchain_id") blockchainId: String): Response<Unit>

    @GET("api/v1/validator/blockchains")
    suspend fun getBlockchains(): Response<ValidatorBlockchainsResponse>

    @GET("api/v1/validator/stats")
    suspend fun getStats(): Response<ValidatorStatsResponse>

    @POST("api/v1/validator/blockchain-requests")
    suspend fun requestBlockchain(@Body request: ValidatorRequestBody): Response<ValidatorBlockchainResponse>

    /**
     * Status, profiles and rewards take no arguments and need no id from an earlier call.
     */
    @GET("api/v1/validator/distributed-ledger/status")
    suspend fun getDistributedLedgerStatus(): Response<DistributedLedgerStatusResponse>

    @GET("api/v1/validator/distributed-ledger/profiles")
    suspend fun getDistributedLedgerProfiles(): Response<DistributedLedgerProfilesResponse>

    /**
     * Uses PUT on the same path that the GET above reads, so one collection URL both lists and
     * writes profiles.
     */
    @PUT("api/v1/validator/distributed-ledger/profiles")
    suspend fun upsertDistributedLedgerProfile(
        @Body request: DistributedLedgerProfileRequest,
    ): Response<DistributedLedgerProfileResponse>

    /**
     * deviceRef is non-nullable, so it is always sent as ?device_ref=<value>; Retrofit leaves a
     * query parameter out only when its value is null.
     */
    @GET("api/v1/validator/distributed-ledger/work")
    suspend fun getDistributedLedgerWork(@Query("device_ref") deviceRef: String): Response<DistributedLedgerNodeWorkResponse>

    /**
     * This call and the next two each read one item by the id in the path: a storage assignment's
     * shard, a validation assignment's payload, and an operation's proof.
     */
    @GET("api/v1/validator/distributed-ledger/storage-assignments/{id}/shard")
    suspend fun getDistributedLedgerAssignedShard(
        @Path("id") assignmentId: String,
    ): Response<DistributedLedgerAssignedShardResponse>

    @GET("api/v1/validator/distributed-ledger/validation-assignments/{id}/payload")
    suspend fun getDistributedLedgerValidationPayload(
        @Path("id") assignmentId: String,
    ): Response<DistributedLedgerValidationPayloadResponse>

    @GET("api/v1/validator/distributed-ledger/operations/{id}/proof")
    suspend fun getDistributedLedgerOperationProof(
        @Path("id") operationEnvelopeId: String,
    ): Response<DistributedLedgerOperationProofResponse>

    /**
     * Restore shards and availability proofs name their target in the path and carry their data in
     * the body. The attestation call below has no path id, so anything that identifies it must
     * travel in its body.
     */
    @POST("api/v1/validator/distributed-ledger/restore-requests/{id}/shard")
    suspend fun submitDistributedLedgerRestoreShard(
        @Path("id") requestId: String,
        @Body request: DistributedLedgerRestoreShardRequest,
    ): Response<DistributedLedgerProofResolutionResponse>

    @POST("api/v1/validator/distributed-ledger/availability-challenges/{id}/proof")
    suspend fun submitDistributedLedgerAvailabilityProof(
        @Path("id") challengeId: String,
        @Body request: DistributedLedgerAvailabilityProofRequest,
    ): Response<DistributedLedgerProofResolutionResponse>

    @POST("api/v1/validator/distributed-ledger/validator-attestations")
    suspend fun submitDistributedLedgerValidatorAttestation(
        @Body request: DistributedLedgerValidatorAttestationRequest,
    ): Response<DistributedLedgerProofResolutionResponse>

    @GET("api/v1/validator/distributed-ledger/rewards")
    suspend fun getDistributedLedgerRewards(): Response<DistributedLedgerRewardSummaryResponse>
}
