/*
 * Forwards a paged ticket-list request to the support repository unchanged.
 */
package com.raldenor.domain.support.usecase

import com.raldenor.domain.support.model.TicketListResult
import com.raldenor.domain.support.repository.SupportRepository
import javax.inject.Inject

/**
 * Use case for getting tickets list.
 */
class GetTicketsUseCase @Inject constructor(
    private val supportRepository: SupportRepository
) {
    /**
     * By default this asks for page 1 with 20 tickets; a null status is passed through as is.
     */
    suspend operator fun invoke(
        page: Int = 1,
        limit: Int = 20,
        status: String? = null
    ): Result<TicketListResult> {
        return supportRepository.getTickets(page, limit, status)
    }
}
