/*
 * A list of MessagingMessageDto items plus a cursor that may be null.
 */
package com.raldenor.core.network.api

data class ListMessagesResponse(
    val messages: List<MessagingMessageDto>,
    val cursor: String? = null,
)
