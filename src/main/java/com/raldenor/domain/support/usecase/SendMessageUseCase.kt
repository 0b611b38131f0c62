/*
 * Validates a message for a ticket and sends it through the support repository, returning the
 * repository's Message result.
 */
package com.raldenor.domain.support.usecase

import com.raldenor.domain.support.model.Message
import com.raldenor.domain.support.repository.SupportRepository
import javax.inject.Inject

/**
 * Use case for sending a message in a ticket.
 */
class SendMessageUseCase @Inject constructor(
    private val supportRepository: SupportRepository
) {
    suspend operator fun invoke(
        ticketId: String,
        content: String,
        contentType: String = "text",
        attachmentIds: List<String>? = null
    ): Result<Message> {
        // The ticket ID is checked before the content; either blank value throws
        // IllegalArgumentException instead of yielding a failed Result.
        if (ticketId.isBlank()) throw IllegalArgumentException("Ticket ID cannot be empty")
        if (content.isBlank()) throw IllegalArgumentException("Message content cannot be empty")
        // Only the content is trimmed; contentType defaults to "text", and a null attachment list
        // is forwarded unchanged.
        return supportRepository.sendMessage(
            ticketId = ticketId,
            content = content.trim(),
            contentType = contentType,
            attachmentIds = attachmentIds
        )
    }
}
