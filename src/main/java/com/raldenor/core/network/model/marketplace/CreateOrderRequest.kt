/*
 * Body for placing an order, sending plan_id and billing_type under snake-case keys.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

data class CreateOrderRequest(
    @SerializedName("plan_id") val planId: String,
    @SerializedName("billing_type") val billingType: String,
)
