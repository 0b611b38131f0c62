package com.raldenor.feature.support

import com.raldenor.feature.support.model.TicketCategory
import com.raldenor.feature.support.model.TicketPriority

/**
 * New Ticket MVI Contract
 */
data class NewTicketState(
    val isLoading: Boolean = false,
    val subject: String = "",
    val description: String = "",
    val selectedCategory: String = "",
    val priority: TicketPriority = TicketPriority.NORMAL,
    val categories: List<TicketCategory> = TicketCategory.DEFAULT_CATEGORIES,
    val subjectError: String? = null,
    val descriptionError: String? = null,
    val categoryError: String? = null,
    val isSubmitting: Boolean = false
)
