/*
 * Request body for subscribing to a bandwidth plan, sent as plan_id.
 */
package com.raldenor.core.network.model.bandwidth

import com.google.gson.annotations.SerializedName

data class SubscribeBandwidthRequest(
    @SerializedName("plan_id") val planId: String
)
