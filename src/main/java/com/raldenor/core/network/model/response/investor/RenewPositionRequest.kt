/*
 * Request body for renewing a position, serialized with snake_case keys. Unlike the response
 * types, every field is required and has no default.
 */
package com.raldenor.core.network.model.response.investor

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RenewPositionRequest(
    @SerializedName("position_id")
    val positionId: String,
    @SerializedName("duration_years")
    val durationYears: Int,
    @SerializedName("payment_currency")
    val paymentCurrency: String
)
