package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminInvestorPositionsResponse(
    val items: List<AdminInvestorPositionDto>,
    val total: Int,
)

data class AdminInvestorPositionDto(
    val id: String,
    @SerializedName("user_id") val userId: String,
    val username: String,
    val email: String,
    @SerializedName("share_percent") val sharePercent: Double,
    val years: Int,
    @SerializedName("start_date") val startDate: String,
    @SerializedName("end_date") val endDate: String,
    val status: String,
    @SerializedName("principal_usd") val principalUsd: Double,
    @SerializedName("total_earned_usd") val totalEarnedUsd: Double,
    @SerializedName("is_renewal") val isRenewal: Boolean,
)
