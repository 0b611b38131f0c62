/*
 * Subscription details nested in ProxyRequestResponse, with plan_id mapped to planId.
 */
package com.raldenor.core.network.model.bandwidth

import com.google.gson.annotations.SerializedName

data class ProxyRequestSubscriptionResponse(
    val id: String,
    @SerializedName("plan_id") val planId: String,
    val status: String
)
