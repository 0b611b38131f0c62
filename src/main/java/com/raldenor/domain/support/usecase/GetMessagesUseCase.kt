/*
 * Fetches a page of one ticket's messages from the support repository after rejecting a blank
 * ticket ID.
 */
package com.raldenor.domain.support.usecase

import com.raldenor.domain.support.model.MessageListResult
import com.raldenor.domain.support.repository.SupportRepository
import javax.inject.Inject

/**
 * Use case for getting messages in a ticket.
 */
class GetMessagesUseCase @Inject constructor(
    private val supportRepository: SupportRepository
) {
    suspend operator fun invoke(
        ticketId: String,
        page: Int = 1,
        limit: Int = 50
    ): Result<MessageListResult> {
        // A whitespace-only ID also throws here, before any repository call; page and limit (1 and
        // 50 by default) are passed unchecked.
        if (ticketId.isBlank()) throw IllegalArgumentException("Ticket ID cannot be empty")
        return supportRepository.getMessages(ticketId, page, limit)
    }
}
