/*
 * Sends chat messages through the HTTP API and returns them as domain Messages, while connecting,
 * disconnecting, the incoming stream and the connection flag are all handed straight to the
 * injected event source. A send ends in one of four ways. A 2xx with a body gives success. A 2xx
 * with no body gives failure and nothing is queued. A non-2xx response or a thrown exception
 * queues the message through enqueueToOutbox and then gives failure.
 */
package com.raldenor.data.messaging

import com.raldenor.core.common.util.Logger
import com.raldenor.core.network.api.MessagingApi
import com.raldenor.core.network.api.MessagingMessageDto
import com.raldenor.core.network.api.SendMessageRequest
import com.raldenor.shared.messaging.domain.Message
import com.raldenor.shared.messaging.outbox.OutboxEntry
import com.raldenor.shared.messaging.outbox.OutboxRepository
import com.raldenor.shared.messaging.outbox.OutboxStatus
import com.raldenor.shared.messaging.transport.MessagingEventSource
import com.raldenor.shared.messaging.transport.MessagingTransport
import java.time.Instant
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/**
 * Implementation of [MessagingTransport].
 *
 * Messages are sent over HTTP; when sending fails (non-2xx response or an
 * exception) the message is enqueued in the outbox.
 */
@Singleton
class MessagingTransportImpl @Inject constructor(
    private val messagingApi: MessagingApi,
    private val outboxRepository: OutboxRepository,
    private val eventSource: MessagingEventSource,
) : MessagingTransport {

    override suspend fun connect() {
        eventSource.connectTransport()
    }

    override suspend fun disconnect() {
        eventSource.disconnectTransport()
    }

    override suspend fun sendMessage(
        conversationId: String,
        content: String,
        clientMessageId: String,
    ): Result<Message> = try {
        // The caller's clientMessageId goes out with the text and is copied into the returned
        // Message or into any outbox entry.
        val response = messagingApi.sendMessage(conversationId, SendMessageRequest(textContent = content, clientMessageId = clientMessageId))
        if (response.isSuccessful) {
            // This return leaves the whole try expression, so an empty 2xx body fails without
            // reaching the outbox.
            val body = response.body()
                ?: return Result.failure(IllegalStateException("sendMessage: empty response body"))
            Result.success(body.toDomain(clientMessageId = clientMessageId))
        } else {
            val err = RuntimeException("sendMessage HTTP ${response.code()} for conversation $conversationId")
            Logger.w("MessagingTransportImpl: send failed (${response.code()}), enqueueing to outbox")
            // The entry is stored before the failure is returned, so a failed Result can still
            // mean the message is queued for a later attempt.
            enqueueToOutbox(conversationId, content, clientMessageId)
            Result.failure(err)
        }
    } catch (e: Exception) {
        Logger.e("MessagingTransportImpl: sendMessage exception: ${e.message}", e)
        enqueueToOutbox(conversationId, content, clientMessageId)
        Result.failure(e)
    }

    override fun incomingMessages(): Flow<Message> = eventSource.incomingMessages

    /**
     * Reads the current value of the event source's state once, with no suspension, so it is a
     * snapshot and not a stream.
     */
    override val isConnected: Boolean get() = eventSource.isConnected.value

    /**
     * Each call creates a new random localId, so two failures with the same clientMessageId store
     * two separate PENDING entries.
     */
    private suspend fun enqueueToOutbox(conversationId: String, content: String, clientMessageId: String) {
        outboxRepository.enqueue(
            OutboxEntry(
                localId = UUID.randomUUID().toString(),
                conversationId = conversationId,
                content = content,
                clientMessageId = clientMessageId,
                createdAt = System.currentTimeMillis(),
                status = OutboxStatus.PENDING,
            )
        )
        Logger.d("MessagingTransportImpl: enqueued to outbox (conversation=$conversationId clientMsgId=$clientMessageId)")
    }

    /**
     * A null textContent becomes an empty string. A createdAt that Instant.parse rejects is
     * replaced with the current time.
     */
    private fun MessagingMessageDto.toDomain(clientMessageId: String) = Message(
        id = id,
        conversationId = conversationId,
        senderId = senderId,
        content = textContent ?: "",
        clientMessageId = clientMessageId,
        seq = seq,
        createdAt = runCatching { Instant.parse(createdAt).toEpochMilli() }.getOrDefault(System.currentTimeMillis()),
    )
}
