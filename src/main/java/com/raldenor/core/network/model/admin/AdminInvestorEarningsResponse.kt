package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminInvestorEarningsResponse(
    val items: List<AdminInvestorEarningDto>,
    val total: Int,
)

data class AdminInvestorEarningDto(
    val id: String,
    val date: String,
    @SerializedName("total_distributed_usd") val totalDistributedUsd: Double,
    @SerializedName("investors_count") val investorsCount: Int,
    val source: String,
)
