/*
 * Gson model that pairs a list of provider withdrawal items with a Long total count.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminProviderWithdrawalsResponse(
    @SerializedName("items") val items: List<ProviderWithdrawalItem>,
    @SerializedName("total") val total: Long,
)
