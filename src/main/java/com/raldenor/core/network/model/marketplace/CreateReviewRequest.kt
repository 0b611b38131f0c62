/*
 * Body for reviewing an order; comment may be null, and is_anonymous is always sent explicitly.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

data class CreateReviewRequest(
    @SerializedName("order_id") val orderId: String,
    val rating: Int,
    val comment: String?,
    @SerializedName("is_anonymous") val isAnonymous: Boolean,
)
