/*
 * Closed set of new-ticket form actions: four variants each carry one new field value, while
 * SubmitTicket and ClearErrors are data-less singleton objects.
 */
package com.raldenor.feature.support

import com.raldenor.feature.support.model.TicketPriority

sealed class NewTicketIntent {
    data class UpdateSubject(val subject: String) : NewTicketIntent()
    data class UpdateDescription(val description: String) : NewTicketIntent()
    data class SelectCategory(val category: String) : NewTicketIntent()
    data class SetPriority(val priority: TicketPriority) : NewTicketIntent()
    data object SubmitTicket : NewTicketIntent()
    data object ClearErrors : NewTicketIntent()
}
