/*
 * One dated earnings-chart point, its USD amount read by Gson from amount_usd.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

data class EarningsChartPoint(
    @SerializedName("date") val date: String = "",
    @SerializedName("amount_usd") val amountUsd: Double = 0.0,
)
