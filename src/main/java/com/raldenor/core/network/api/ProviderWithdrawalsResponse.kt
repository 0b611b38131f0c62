/*
 * Wraps one page of withdrawals together with the total count and the limit and offset it was read
 * with.
 */
package com.raldenor.core.network.api

data class ProviderWithdrawalsResponse(
    val items: List<ProviderWithdrawalDto>,
    val total: Int,
    val limit: Int,
    val offset: Int
)
