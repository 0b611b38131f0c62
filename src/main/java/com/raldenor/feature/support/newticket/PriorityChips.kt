/*
 * Renders a chip for each TicketPriority value in a flow row, highlighting the one equal to the
 * state's priority and sending a set-priority intent on tap.
 */
package com.raldenor.feature.support.newticket

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.raldenor.feature.support.NewTicketIntent
import com.raldenor.feature.support.NewTicketState
import com.raldenor.feature.support.model.TicketPriority

@OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)
internal class PriorityChips(
    private val state: NewTicketState,
    private val onIntent: (NewTicketIntent) -> Unit,
) {
    @Composable
    fun FlowRowScope.Content() {
        // Chips follow enum declaration order; weight(1f) on each shares a row's width evenly, so
        // three chips on one row get about a third each.
        TicketPriority.entries.forEach { option ->
            PriorityChip(
                option,
                isSelected = state.priority == option,
                onClick = { onIntent(NewTicketIntent.SetPriority(option)) },
                modifier = Modifier.weight(1f),
            )
        }
    }
}
