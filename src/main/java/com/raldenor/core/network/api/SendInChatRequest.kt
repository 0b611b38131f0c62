/*
 * Body for an in-chat transfer, whose property names serve as snake_case JSON keys.
 */
package com.raldenor.core.network.api

data class SendInChatRequest(
    val conversation_id: String,
    val recipient_user_id: String,
    val asset_ticker: String,
    val amount_raw: Long,
    val idempotency_key: String,
)
