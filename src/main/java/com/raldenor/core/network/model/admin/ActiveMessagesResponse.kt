/*
 * Wraps the list of messages that arrives under the messages key.
 */
package com.raldenor.core.network.model.admin

data class ActiveMessagesResponse(
    val messages: List<ActiveMessageDto>,
)
