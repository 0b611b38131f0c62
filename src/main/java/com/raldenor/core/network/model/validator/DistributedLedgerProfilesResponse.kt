/*
 * Wraps a JSON array of profiles under the "profiles" key.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

/**
 * Nullable list: an absent key yields null, not an empty list.
 */
data class DistributedLedgerProfilesResponse(
    @SerializedName("profiles") val profiles: List<DistributedLedgerProfileResponse>?
)
