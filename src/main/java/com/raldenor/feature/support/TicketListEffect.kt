/*
 * One-time ticket list actions: navigation or a snackbar.
 */
package com.raldenor.feature.support

import androidx.annotation.StringRes

/**
 * Side effects for TicketList.
 */
sealed class TicketListEffect {
    data class NavigateToTicket(val ticketId: String) : TicketListEffect()
    data object NavigateToNewTicket : TicketListEffect()
    /**
     * Holds a string resource id, not literal text.
     */
    data class ShowSnackbar(@StringRes val messageRes: Int) : TicketListEffect()
}
