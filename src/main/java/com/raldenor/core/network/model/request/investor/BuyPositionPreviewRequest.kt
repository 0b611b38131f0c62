/*
 * Gson request body that asks for a preview of buying a position. It gives the share percent, the
 * term in whole years and the payment currency.
 */
package com.raldenor.core.network.model.request.investor

import com.google.gson.annotations.SerializedName

data class BuyPositionPreviewRequest(
    @SerializedName("share_percent") val sharePercent: Double,
    @SerializedName("duration_years") val durationYears: Int,
    @SerializedName("payment_currency") val paymentCurrency: String
)
