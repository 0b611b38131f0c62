package com.raldenor.feature.inbox.usecase

import android.content.Context
import com.raldenor.core.network.api.AttachmentInputDto
import com.raldenor.core.network.api.EditMessageRequest
import com.raldenor.core.network.api.MessagingApi
import com.raldenor.core.network.api.MessagingMessageDto
import com.raldenor.core.network.api.SendMessageRequest
import com.raldenor.feature.inbox.ChatMessageUi
import com.raldenor.feature.inbox.R
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import retrofit2.Response

/**
 * Use case for sending, editing, deleting and forwarding messages in a conversation.
 */
class SendMessageUseCase @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val messagingApi: MessagingApi,
) {

    /**
     * Sends a message to a conversation.
     *
     * @param conversationId The conversation to send the message in.
     * @param text The message text. May be blank if attachments are provided.
     * @param attachmentUrls List of attachment URLs.
     * @param clientMessageId Client-generated message ID.
     * @param replyToMessageId Optional message ID to reply to.
     * @return Result containing the persisted [MessagingMessageDto] on success.
     */
    suspend fun sendMessage(
        conversationId: String,
        text: String,
        attachmentUrls: List<String>,
        clientMessageId: String,
        replyToMessageId: String? = null,
    ): Result<MessagingMessageDto> {
        return try {
            val response = sendMessageWithClientId(conversationId, text, attachmentUrls, clientMessageId, replyToMessageId)

            if (response.isSuccessful) {
                val message = response.body()
                Result.success(message ?: throw SendException(appContext.getString(R.string.inbox_error_send_message)))
            } else if (response.code() == 429) {
                // Parse cooldown from 429 response
                val cooldown = extractCooldown(response.errorBody()?.string())
                // Thrown inside the try so the generic catch below turns it into Result.failure.
                // Callers read cooldownSeconds from the failure's exception.
                throw RateLimitException(cooldown)
            } else {
                throw SendException(appContext.getString(R.string.inbox_error_send_message))
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the generic catch so the calling coroutine still
            // stops instead of getting a failed Result.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns the cooldown in seconds. A null body, a body without a "cooldown": <digits> pair, or
     * digits too large for an Int all fall back to 60. For example, {"cooldown": 15} gives 15.
     */
    private fun extractCooldown(body: String?): Int {
        if (body == null) return 60
        return try {
            // Parse the "cooldown" value from the error body, defaulting to 60 seconds
            val match = Regex(""""cooldown"\s*:\s*(\d+)""").find(body)
            match?.groupValues?.getOrNull(1)?.toIntOrNull() ?: 60
        } catch (_: Exception) {
            60
        }
    }

    /**
     * Retry sending a failed message using the same clientMessageId.
     *
     * @param conversationId The conversation to send to.
     * @param text Message text.
     * @param attachmentUrls Attachment URLs.
     * @param clientMessageId The SAME clientMessageId from the original attempt.
     * @return True if the retry succeeded.
     */
    suspend fun retrySend(
        conversationId: String,
        text: String,
        attachmentUrls: List<String>,
        clientMessageId: String,
    ): Boolean {
        return try {
            // Reuses the caller's clientMessageId rather than generating a new one, so the retry
            // carries the same ID as the first attempt. Any non-2xx status and any exception other
            // than cancellation both report false, with no cooldown or error detail.
            val response = sendMessageWithClientId(conversationId, text, attachmentUrls, clientMessageId)
            response.isSuccessful
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Edit a message's text content.
     *
     * @param conversationId The conversation containing the message.
     * @param messageId The ID of the message to edit.
     * @param newText The new message text.
     * @return Result containing the updated [MessagingMessageDto] on success.
     */
    suspend fun editMessage(
        conversationId: String,
        messageId: String,
        newText: String,
    ): Result<MessagingMessageDto> {
        return try {
            val response = messagingApi.editMessage(
                conversationId,
                messageId,
                EditMessageRequest(newText),
            )
            if (response.isSuccessful) {
                Result.success(response.body() ?: throw SendException(appContext.getString(R.string.inbox_error_send_message)))
            } else {
                throw SendException(appContext.getString(R.string.inbox_error_edit_message))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Delete a message.
     *
     * @param conversationId The conversation containing the message.
     * @param messageId The ID of the message to delete.
     * @return Result containing [Unit] on success.
     */
    suspend fun deleteMessage(
        conversationId: String,
        messageId: String,
    ): Result<Unit> {
        return try {
            val response = messagingApi.deleteMessage(
                conversationId,
                messageId,
            )
            if (response.isSuccessful) {
                Result.success(Unit)
            } else {
                throw SendException(appContext.getString(R.string.inbox_error_delete_message))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Forward a message to a conversation.
     *
     * Sends a new text message with the original text and records
     * forwarded_from_sender / forwarded_from_message_id in metadata.
     *
     * @param conversationId The conversation to forward to.
     * @param originalMessage The message being forwarded.
     * @param clientMessageId New client-generated message ID.
     * @return Result containing the new [MessagingMessageDto] on success.
     */
    suspend fun forwardMessage(
        conversationId: String,
        originalMessage: ChatMessageUi,
        clientMessageId: String,
    ): Result<MessagingMessageDto> {
        return try {
            // The sender label takes the first non-null of display name, username and short ID.
            val metadata = mapOf(
                "forwarded_from_sender" to (originalMessage.senderDisplayName ?: originalMessage.senderUsername ?: originalMessage.senderIdShort),
                "forwarded_from_message_id" to originalMessage.id,
            )
            // Only the original text is forwarded, as a "text" message. The original's attachments
            // and reply target are not included in the request.
            val request = SendMessageRequest(
                messageType = "text",
                textContent = originalMessage.text,
                clientMessageId = clientMessageId,
                metadata = metadata,
            )
            val response = messagingApi.sendMessage(
                conversationId,
                request,
            )
            if (response.isSuccessful) {
                Result.success(response.body() ?: throw SendException(appContext.getString(R.string.inbox_error_send_message)))
            } else {
                throw SendException(appContext.getString(R.string.inbox_error_send_message))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Generate a new client message ID.
     */
    fun generateClientMessageId(): String = UUID.randomUUID().toString()

    /**
     * Internal: sends a message with the given clientMessageId (allows retry with same ID).
     */
    private suspend fun sendMessageWithClientId(
        conversationId: String,
        text: String,
        attachmentUrls: List<String>,
        clientMessageId: String,
        replyToMessageId: String? = null,
    ): Response<MessagingMessageDto> {
        // A message is sent as "image" only when the text is blank and at least one attachment URL
        // is given. Blank text with no attachments, or any non-blank text, goes out as "text".
        val messageType = if (text.isBlank() && attachmentUrls.isNotEmpty()) "image" else "text"

        val attachments = attachmentUrls.map { url ->
            AttachmentInputDto(
                url = url,
            )
        }

        val request = SendMessageRequest(
            messageType = messageType,
            textContent = text,
            clientMessageId = clientMessageId,
            attachments = attachments,
            replyToMessageId = replyToMessageId,
        )

        return messagingApi.sendMessage(
            conversationId,
            request,
        )
    }

    class SendException(message: String) : Exception(message)

    /**
     * The exception message is always the fixed "rate_limited" tag. The wait time is carried only
     * in cooldownSeconds.
     */
    class RateLimitException(val cooldownSeconds: Int) : Exception("rate_limited")
}
