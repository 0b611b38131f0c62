/*
 * Serializes the USD amount to spend as the usd_amount field.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

data class PremiumBuyRequest(
    @SerializedName("usd_amount") val usdAmount: Double
)
