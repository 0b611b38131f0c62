/*
 * Describes one investor position parsed by Gson, with nullable text fields and a share percent
 * that defaults to zero.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

data class InvestorPositionDto(
    @SerializedName("id") val id: String? = null,
    @SerializedName("share_percent") val sharePercent: Double = 0.0,
    @SerializedName("start_date") val startDate: String? = null,
    @SerializedName("expires_at") val expiresAt: String? = null,
    @SerializedName("status") val status: String? = null
) {
    /**
     * Falls back to "unknown", so callers never handle a null status.
     */
    val safeStatus: String get() = status ?: "unknown"
}
