/*
 * One-off new-ticket effects: a snackbar message resource id, navigating back, or a created
 * ticket's id.
 */
package com.raldenor.feature.support

sealed class NewTicketEffect {
    data class ShowSnackbar(val messageRes: Int) : NewTicketEffect()

    data object NavigateBack : NewTicketEffect()

    data class TicketCreated(val ticketId: String) : NewTicketEffect()
}
