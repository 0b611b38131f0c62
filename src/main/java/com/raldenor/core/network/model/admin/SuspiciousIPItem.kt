package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

// ─── IP Fraud responses ───────────────────────────────────────────────────────

data class SuspiciousIPItem(
    @SerializedName("ip") val ip: String = "",
    @SerializedName("score") val score: Int = 0,
    @SerializedName("country") val country: String = ""
)
