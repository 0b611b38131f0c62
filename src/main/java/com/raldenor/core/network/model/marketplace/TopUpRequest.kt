/*
 * Request body that sends a top-up amount as a string, together with the chosen payment method.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

data class TopUpRequest(
    val amount: String,
    @SerializedName("payment_method") val paymentMethod: String
)
