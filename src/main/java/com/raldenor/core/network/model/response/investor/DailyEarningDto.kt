package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

// ─── Earnings Chart ─────────────────────────────────────────────────────────

data class DailyEarningDto(
    @SerializedName("date") val date: String = "",
    @SerializedName("total_usd") val totalUsd: Double = 0.0,
)
