/*
 * Request body that sends several bid amounts as one JSON array.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

data class PlaceDeferredBidsRequest(
    @SerializedName("amounts") val amounts: List<Double>
)
