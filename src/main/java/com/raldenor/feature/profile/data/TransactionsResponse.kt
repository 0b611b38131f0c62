/*
 * A batch of transactions plus a total count and has_more flag.
 */
package com.raldenor.feature.profile.data

data class TransactionsResponse(
    val transactions: List<TransactionDto>,
    val total: Int,
    val has_more: Boolean,
)
