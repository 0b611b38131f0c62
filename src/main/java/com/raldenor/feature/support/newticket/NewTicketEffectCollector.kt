/*
 * Turns one-shot new-ticket effects into UI actions: a created ticket's id goes to the
 * ticket-created callback, back navigation goes to its handler, and snackbar effects resolve a
 * string resource and show it.
 */
package com.raldenor.feature.support.newticket

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.raldenor.feature.support.NewTicketEffect

import kotlinx.coroutines.flow.FlowCollector

internal class NewTicketEffectCollector(
    private val onTicketCreated: (String) -> Unit,
    private val onNavigateBack: () -> Unit,
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
) : FlowCollector<NewTicketEffect> {
    override suspend fun emit(value: NewTicketEffect) {
        // showSnackbar suspends until the snackbar is dismissed or acted on, so later effects wait
        // for it.
        when (value) {
            is NewTicketEffect.TicketCreated -> onTicketCreated(value.ticketId)
            is NewTicketEffect.NavigateBack -> onNavigateBack()
            is NewTicketEffect.ShowSnackbar -> snackbarHostState.showSnackbar(
                context.getString(value.messageRes),
            )
        }
    }
}
