/*
 * Cancel-task body: an optional reason, and refund_credits defaulting to true.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class CancelTaskRequest(
    val reason: String? = null,
    @SerializedName("refund_credits")
    val refundCredits: Boolean = true
)
