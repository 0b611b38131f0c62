/*
 * Cancel-order result; refund is null when the response holds no refund transaction.
 */
package com.raldenor.core.network.model.marketplace

data class CancelOrderResponse(
    val message: String,
    val refund: TransactionResponse?,
)
