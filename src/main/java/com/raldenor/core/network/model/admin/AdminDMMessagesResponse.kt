/*
 * Wraps the list of messages returned in one JSON response.
 */
package com.raldenor.core.network.model.admin

data class AdminDMMessagesResponse(
    val messages: List<AdminDMMessageDto>,
)
