/*
 * Holds one order's details as Gson decodes them from JSON, with each snake_case key mapped onto a
 * camelCase property. The three can_ flags and remaining_days are read straight from the response
 * rather than derived here, and the nested plan and server objects may be absent.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * The four money amounts, including the nullable refund_amount, are each read through
 * StringOrDoubleAdapter instead of Gson's default number reading, while every timestamp stays a
 * raw string.
 */
data class OrderDetailsResponse(
    val id: String,
    @SerializedName("customer_id") val customerId: String,
    @SerializedName("plan_id") val planId: String,
    @SerializedName("billing_type") val billingType: String,
    val status: String,
    @SerializedName("assigned_node_id") val assignedNodeId: String?,
    @SerializedName("started_at") val startedAt: String?,
    @SerializedName("expires_at") val expiresAt: String?,
    @SerializedName("grace_until") val graceUntil: String?,
    @SerializedName("admission_unlock_at") val admissionUnlockAt: String? = null,
    @SerializedName("total_cost") @JsonAdapter(StringOrDoubleAdapter::class) val totalCost: Double,
    @SerializedName("paid_amount") @JsonAdapter(StringOrDoubleAdapter::class) val paidAmount: Double,
    @SerializedName("refunded_amount") @JsonAdapter(StringOrDoubleAdapter::class) val refundedAmount: Double,
    val plan: PlanResponse?,
    val server: ServerInstanceResponse?,
    @SerializedName("remaining_days") val remainingDays: Int?,
    @SerializedName("can_cancel") val canCancel: Boolean,
    @SerializedName("can_upgrade") val canUpgrade: Boolean,
    @SerializedName("can_downgrade") val canDowngrade: Boolean,
    @SerializedName("refund_amount") @JsonAdapter(StringOrDoubleAdapter::class) val refundAmount: Double?
)
