/*
 * Gson reads an earnings chart: a period label and its list of dated USD points.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

data class InvestorEarningsChartResponse(
    @SerializedName("period") val period: String = "",
    @SerializedName("data") val data: List<EarningsChartPoint> = emptyList(),
)
