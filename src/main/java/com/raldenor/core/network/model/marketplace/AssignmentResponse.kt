/*
 * Maps one order-to-server assignment from snake_case JSON. Dates stay raw strings, and
 * monthly_value is parsed through StringOrDoubleAdapter.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

data class AssignmentResponse(
    @SerializedName("order_id") val orderId: String,
    @SerializedName("server_id") val serverId: String,
    @SerializedName("plan_name") val planName: String?,
    @SerializedName("customer_id") val customerId: String,
    val status: String,
    @SerializedName("started_at") val startedAt: String?,
    @SerializedName("expires_at") val expiresAt: String?,
    @SerializedName("billing_type") val billingType: String,
    @SerializedName("monthly_value") @JsonAdapter(StringOrDoubleAdapter::class) val monthlyValue: Double
)
