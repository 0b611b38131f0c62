package com.raldenor.feature.support.ticketlist

import android.view.View
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.support.TicketFilter
import com.raldenor.feature.support.TicketListIntent
import com.raldenor.feature.support.components.TicketCard
import com.raldenor.feature.support.model.Ticket

/** Top-bar refresh action; disabled while a refresh is already running. */
@Composable
internal fun TopBarActions(
    view: View,
    hapticFeedback: HapticFeedback,
    viewModel: TicketListViewModel,
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    IconButton(
        onClick = {
            HapticUtils.performClick(view, hapticFeedback)
            viewModel.onIntent(TicketListIntent.RefreshTickets)
        },
        enabled = !state.isRefreshing && !state.isLoading,
    ) {
        Icon(Icons.Default.Refresh, contentDescription = null, tint = PNSemanticTheme.colors.textSecondary)
    }
}

/** One row of the ticket list: the ticket card, opening the ticket on tap. */
@Composable
internal fun TicketListItemContent(
    ticket: Ticket,
    onIntent: (TicketListIntent) -> Unit,
) {
    TicketCard(
        ticket = ticket,
        onClick = { onIntent(TicketListIntent.OpenTicket(ticket.id)) },
    )
}

/** Filter chip for one TicketFilter value, with a tick haptic on selection. */
@Composable
internal fun TicketFilterChipItem(
    filter: TicketFilter,
    selectedFilter: TicketFilter,
    view: View,
    hapticFeedback: HapticFeedback,
    onFilterSelected: (TicketFilter) -> Unit,
) {
    val label = when (filter) {
        TicketFilter.ALL -> R.string.support_filter_all
        TicketFilter.OPEN -> R.string.support_filter_open
        TicketFilter.IN_PROGRESS -> R.string.support_filter_in_progress
        TicketFilter.RESOLVED -> R.string.support_filter_resolved
        TicketFilter.CLOSED -> R.string.support_filter_closed
    }
    FilterChip(
        selected = filter == selectedFilter,
        onClick = {
            HapticUtils.performClick(view, hapticFeedback)
            onFilterSelected(filter)
        },
        label = { Text(stringResource(label), style = PNRedesignTypography.hint) },
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = PNSemanticTheme.colors.accentMuted,
            selectedLabelColor = PNSemanticTheme.colors.textPrimary,
            labelColor = PNSemanticTheme.colors.textSecondary,
        ),
    )
}
