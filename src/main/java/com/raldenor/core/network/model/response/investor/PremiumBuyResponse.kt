/*
 * Outcome of a premium buy: the pnode amount, USD spent and floor price, each defaulting to zero.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

data class PremiumBuyResponse(
    @SerializedName("pnode_amount") val pnodeAmount: Double = 0.0,
    @SerializedName("usd_spent") val usdSpent: Double = 0.0,
    @SerializedName("floor_price") val floorPrice: Double = 0.0
)
