/*
 * One page of transactions, with the total count and the limit and offset used.
 */
package com.raldenor.core.network.model.marketplace

data class TransactionsResponse(
    val transactions: List<TransactionResponse>,
    val total: Int,
    val limit: Int,
    val offset: Int
)
