/*
 * Gson model of one blocked partner.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-arg constructor and Gson keeps these defaults
 * for absent keys.
 */
data class BlockedPartnerItem(
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("email") val email: String = "",
    @SerializedName("fraud_signals") val fraudSignals: Int = 0,
    @SerializedName("blocked_at") val blockedAt: String = "",
)
