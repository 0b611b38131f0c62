/*
 * Wraps the withdrawal list; Gson builds it through WithdrawalsResponseAdapter instead of plain
 * reflection.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(WithdrawalsResponseAdapter::class)
data class WithdrawalsResponse(
    val withdrawals: List<WithdrawalResponse>
)
