/*
 * Gson serializes this one-field request body, writing maxAmount under the max_amount key.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

data class SetAutoOverbidRequest(
    @SerializedName("max_amount") val maxAmount: Double
)
