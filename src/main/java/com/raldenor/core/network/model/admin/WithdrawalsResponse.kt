/*
 * One page of withdrawals, addressed by page number instead of the limit and offset used by the
 * user lists.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class WithdrawalsResponse(
    @SerializedName("items")
    val items: List<WithdrawalItem>,
    @SerializedName("total")
    val total: Long,
    @SerializedName("page")
    val page: Int,
)
