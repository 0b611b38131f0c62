/*
 * Abstracts a message channel: connect and disconnect, read a connected flag, collect incoming
 * messages as a flow, and send content tagged with a caller-supplied client message id.
 */
package com.raldenor.shared.messaging.transport

import com.raldenor.shared.messaging.domain.Message
import kotlinx.coroutines.flow.Flow

interface MessagingTransport {
    fun incomingMessages(): Flow<Message>
    val isConnected: Boolean
    suspend fun connect()
    suspend fun disconnect()
    suspend fun sendMessage(conversationId: String, content: String, clientMessageId: String): Result<Message>
}
