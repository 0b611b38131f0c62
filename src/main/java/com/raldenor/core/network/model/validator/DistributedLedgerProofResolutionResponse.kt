/*
 * Gson binds three JSON keys into this result: two flags and a reason string.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

/**
 * reasonCode is kept as a free-form string rather than an enum.
 */
data class DistributedLedgerProofResolutionResponse(
    @SerializedName("accepted") val accepted: Boolean,
    @SerializedName("reason_code") val reasonCode: String,
    @SerializedName("reward_eligible") val rewardEligible: Boolean
)
