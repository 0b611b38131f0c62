/*
 * Carries a validator's signed verdict on one assigned block as a JSON body, with each key set by
 * its Gson annotation.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

data class DistributedLedgerValidatorAttestationRequest(
    @SerializedName("id") val id: String,
    @SerializedName("node_profile_id") val nodeProfileId: String,
    @SerializedName("assignment_id") val assignmentId: String,
    @SerializedName("block_id") val blockId: String,
    @SerializedName("block_hash") val blockHash: String,
    @SerializedName("merkle_root") val merkleRoot: String,
    @SerializedName("schema_version") val schemaVersion: Int,
    @SerializedName("order_valid") val orderValid: Boolean,
    @SerializedName("availability_valid") val availabilityValid: Boolean,
    @SerializedName("policy_version") val policyVersion: String,
    @SerializedName("signed_at") val signedAt: String,
    @SerializedName("signature_base64") val signatureBase64: String
)
