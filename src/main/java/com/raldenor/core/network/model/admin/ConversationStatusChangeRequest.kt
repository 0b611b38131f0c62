/*
 * Request body carrying a new conversation status as a plain string.
 */
package com.raldenor.core.network.model.admin

data class ConversationStatusChangeRequest(
    val status: String
)
