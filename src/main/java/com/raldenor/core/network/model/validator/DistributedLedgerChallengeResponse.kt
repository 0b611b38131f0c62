/*
 * Gson maps the JSON keys challenge and state into one availability challenge and its state text.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

data class DistributedLedgerChallengeResponse(
    @SerializedName("challenge") val challenge: DistributedLedgerAvailabilityChallengeResponse,
    @SerializedName("state") val state: String,
)
