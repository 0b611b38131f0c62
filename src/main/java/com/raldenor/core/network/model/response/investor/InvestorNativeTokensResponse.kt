/*
 * Gson-parsed native token balances with a count; missing keys yield an empty list and zero.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

data class InvestorNativeTokensResponse(
    @SerializedName("tokens") val tokens: List<NativeTokenBalanceDto> = emptyList(),
    @SerializedName("count") val count: Int = 0
)
