/*
 * Checks a new ticket's required text fields and hands them to the support repository, whose
 * result comes back wrapped in a Result.
 */
package com.raldenor.domain.support.usecase

import com.raldenor.domain.support.model.Ticket
import com.raldenor.domain.support.repository.SupportRepository
import javax.inject.Inject

/**
 * Use case for creating a new support ticket.
 */
class CreateTicketUseCase @Inject constructor(
    private val supportRepository: SupportRepository
) {
    suspend operator fun invoke(
        category: String,
        subject: String,
        description: String,
        priority: String = "normal",
        deviceInfo: String? = null,
        appVersion: String? = null,
        osVersion: String? = null
    ): Result<Ticket> {
        // The checks run subject, then description, then category, so input with all three blank
        // reports the subject; each throws IllegalArgumentException rather than returning a failed
        // Result.
        if (subject.isBlank()) throw IllegalArgumentException("Subject cannot be empty")
        if (description.isBlank()) throw IllegalArgumentException("Description cannot be empty")
        if (category.isBlank()) throw IllegalArgumentException("Category cannot be empty")
        // Only subject and description are trimmed; category, priority and the optional device and
        // version fields are passed through unchanged.
        return supportRepository.createTicket(
            category = category,
            subject = subject.trim(),
            description = description.trim(),
            priority = priority,
            deviceInfo = deviceInfo,
            appVersion = appVersion,
            osVersion = osVersion
        )
    }
}
