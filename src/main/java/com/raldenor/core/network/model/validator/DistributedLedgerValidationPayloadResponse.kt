/*
 * Describes a validation assignment as Gson reads it from JSON: the block header, its hash, a
 * Base64 canonical header and the items to check.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

data class DistributedLedgerValidationPayloadResponse(
    @SerializedName("assignment_id") val assignmentId: String,
    @SerializedName("deadline_at") val deadlineAt: String,
    @SerializedName("header") val header: DistributedLedgerOperationBlockHeaderResponse,
    @SerializedName("block_hash") val blockHash: String,
    @SerializedName("header_canonical") val headerCanonicalBase64: String,
    @SerializedName("items") val items: List<DistributedLedgerValidationItemResponse>?
)
