/*
 * Gson serializes the reply to an availability challenge, which is a response digest and a Base64
 * signature passed as strings.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

data class DistributedLedgerAvailabilityProofRequest(
    @SerializedName("response_digest") val responseDigest: String,
    @SerializedName("signature_base64") val signatureBase64: String,
)
