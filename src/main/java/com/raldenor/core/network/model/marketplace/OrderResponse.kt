/*
 * Holds one marketplace order parsed from JSON by Gson, with @SerializedName mapping snake_case
 * keys and the plan and server nested when the response includes them. Timestamps stay as raw
 * strings, while the four amount fields are read through StringOrDoubleAdapter into Doubles.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * Gson does not call the Kotlin constructor for this class, so these default values are not
 * applied during parsing. An absent flag still reads false, and an absent admission_unlock_at
 * reads null, because those fields are left zeroed.
 */
data class OrderResponse(
    val id: String,
    @SerializedName("customer_id")
    val customerId: String,
    @SerializedName("plan_id")
    val planId: String,
    @SerializedName("billing_type")
    val billingType: String,
    val status: String,
    @SerializedName("assigned_node_id")
    val assignedNodeId: String?,
    @SerializedName("started_at")
    val startedAt: String?,
    @SerializedName("expires_at")
    val expiresAt: String?,
    @SerializedName("grace_until")
    val graceUntil: String?,
    @SerializedName("admission_unlock_at")
    val admissionUnlockAt: String? = null,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("total_cost")
    val totalCost: Double,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("paid_amount")
    val paidAmount: Double,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("refunded_amount")
    val refundedAmount: Double,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("payg_hours_used")
    val paygHoursUsed: Double?,
    @SerializedName("created_at")
    val createdAt: String,
    val plan: PlanResponse?,
    val server: ServerInstanceResponse?,
    @SerializedName("can_cancel")
    val canCancel: Boolean = false,
    @SerializedName("can_upgrade")
    val canUpgrade: Boolean = false,
    @SerializedName("can_downgrade")
    val canDowngrade: Boolean = false
)
