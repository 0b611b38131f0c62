/*
 * Describes one market listing: a share percent of a position offered at a USD price, with buyer
 * details and fallback getters.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

data class MarketListingResponse(
    @SerializedName("id") val id: String? = null,
    @SerializedName("seller_id") val sellerId: String? = null,
    @SerializedName("position_id") val positionId: String? = null,
    @SerializedName("share_percent") val sharePercent: Double = 0.0,
    @SerializedName("price_usd") val priceUsd: Double = 0.0,
    @SerializedName("currency") val currency: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("buyer_id") val buyerId: String? = null,
    @SerializedName("sold_at") val soldAt: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
) {
    val safeId: String get() = id.orEmpty()
    /**
     * Only null falls back to USDT-BSC here, unlike InvestorWithdrawalDto, so an empty or blank
     * string is returned as it is. Status works the same way with open.
     */
    val safeCurrency: String get() = currency ?: "USDT-BSC"
    val safeStatus: String get() = status ?: "open"
}
