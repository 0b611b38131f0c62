/*
 * Gson model of one review tied to an order, a customer and a provider node, with its rating and
 * visibility flags.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

/**
 * Only comment is nullable; the other fields are declared non-null.
 */
data class ReviewResponse(
    val id: String,
    @SerializedName("order_id")         val orderId: String,
    @SerializedName("customer_id")      val customerId: String,
    @SerializedName("provider_node_id") val providerNodeId: String,
    val rating: Int,
    val comment: String?,
    @SerializedName("is_anonymous")     val isAnonymous: Boolean,
    @SerializedName("is_visible")       val isVisible: Boolean,
    @SerializedName("created_at")       val createdAt: String,
)
