/*
 * Wraps one page of withdrawal rows with the total count and that page's limit and offset, which
 * default to 20 and 0.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

data class InvestorWithdrawalHistoryResponse(
    @SerializedName("withdrawals") val withdrawals: List<InvestorWithdrawalDto> = emptyList(),
    @SerializedName("total") val total: Int = 0,
    @SerializedName("limit") val limit: Int = 20,
    @SerializedName("offset") val offset: Int = 0
)
