/*
 * Reply to an in-chat transfer, giving the message id, amount and fee as raw Long values.
 */
package com.raldenor.core.network.api

data class SendInChatResponse(
    val message_id: String,
    val amount_raw: Long,
    val fee_raw: Long,
    val asset_ticker: String,
)
