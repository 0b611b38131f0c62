/*
 * Pairs a fraud type string with its count inside FraudStatsResponse.byType.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class FraudTypeItem(
    @SerializedName("type") val type: String = "",
    @SerializedName("count") val count: Int = 0
)
