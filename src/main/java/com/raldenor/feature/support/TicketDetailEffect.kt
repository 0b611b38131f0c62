/*
 * One-time UI actions for the ticket detail screen: a snackbar from a string resource, scroll to
 * bottom, navigate back.
 */
package com.raldenor.feature.support

import androidx.annotation.StringRes

sealed class TicketDetailEffect {
    data class ShowSnackbar(@StringRes val messageRes: Int) : TicketDetailEffect()
    data object ScrollToBottom : TicketDetailEffect()
    data object NavigateBack : TicketDetailEffect()
}
