/*
 * Shows the support ticket list and routes the user's actions back to the view model as
 * TicketListIntent values. The screen collects two flows from the view model: state, which picks
 * the body to draw, and effect, which carries one-time navigation and snackbar events. Every body
 * sits inside one pull-to-refresh container, so a refresh can start from the loading, error, empty
 * or list view. Private composables draw each body and the filter chips, and two previews render
 * the list and empty bodies from fixed data without a view model.
 */
package com.raldenor.feature.support.ticketlist

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.haptic.rememberHapticFeedback
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.support.TicketFilter
import com.raldenor.feature.support.TicketListEffect
import com.raldenor.feature.support.TicketListIntent
import com.raldenor.feature.support.TicketListState
import com.raldenor.feature.support.model.Ticket
import com.raldenor.feature.support.model.TicketPriority
import java.time.Instant
import com.raldenor.feature.support.model.TicketStatus

/**
 * Entry composable; navigation happens only through the three callbacks, which are invoked either
 * directly (back) or when the view model emits a matching effect.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun TicketListScreen(
    onNavigateBack: () -> Unit,
    onNavigateToTicket: (ticketId: String) -> Unit,
    onNavigateToNewTicket: () -> Unit,
    viewModel: TicketListViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // the screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Remembered so the same host, and any snackbar it is showing, survives recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    // Captured here because the effect coroutine cannot call stringResource; it resolves the
    // message id through this context instead.
    val context = LocalContext.current
    // One haptic pair is shared by the top bar actions and the floating button.
    val (view, hapticFeedback) = rememberHapticFeedback()

    // System back goes to the same callback as the top bar's back arrow.
    BackHandler(onBack = onNavigateBack)

    // Keyed on Unit, so collection starts once when the screen enters composition and is cancelled
    // when it leaves.
    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is TicketListEffect.NavigateToTicket -> onNavigateToTicket(effect.ticketId)
                is TicketListEffect.NavigateToNewTicket -> onNavigateToNewTicket()
                is TicketListEffect.ShowSnackbar -> {
                    // showSnackbar suspends until the snackbar is dismissed or times out, so
                    // effects emitted meanwhile are not handled until it returns.
                    snackbarHostState.showSnackbar(context.getString(effect.messageRes))
                }
            }
        }
    }

    // The scaffold supplies padding for the top bar and floating button, and that padding is
    // passed to the body below.
    PNRedesignScaffold(
        topBar = {
            PNTopBar(
                title = stringResource(R.string.support_my_tickets),
                onBackClick = onNavigateBack,
                actions = {
                    TopBarActions(
                        view,
                        hapticFeedback,
                        viewModel
                    )
                },
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = { Text(stringResource(R.string.support_new_ticket)) },
                icon = { Icon(Icons.Default.Add, contentDescription = null) },
                onClick = {
                    HapticUtils.performClick(view, hapticFeedback)
                    viewModel.onIntent(TicketListIntent.CreateNewTicket)
                },
                modifier = Modifier.shadow(
                    elevation = 8.dp,
                    shape = RoundedCornerShape(12.dp),
                    spotColor = PNSemanticTheme.colors.accent.copy(alpha = 0.4f),
                ),
                containerColor = LocalPNRedesignColors.current.primaryCyan,
                contentColor = PNSemanticTheme.colors.textPrimary,
            )
        },
        snackbarHost = {
            SnackbarHost(snackbarHostState)
        },
    ) { padding ->
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.padding(padding.sanitizedPaddingValues()),
        ) {
            // isRefreshing comes from state, so the indicator stays visible until the view model
            // clears the flag after handling RefreshTickets.
            PullToRefreshBox(
                isRefreshing = state.isRefreshing,
                onRefresh = { viewModel.onIntent(TicketListIntent.RefreshTickets) },
                modifier = Modifier.fillMaxSize(),
            ) {
                // Branch order matters: loading and error views replace the screen only while the
                // list is empty. For example, isLoading true with three tickets falls through to
                // the list, keeping the old rows visible during a reload.
                when {
                    state.isLoading && state.tickets.isEmpty() -> LoadingContent()
                    // An error is shown full-screen only when there are no tickets; with tickets
                    // present, the list is drawn instead.
                    state.error != null && state.tickets.isEmpty() -> ErrorTicketsContent(
                        error = state.error,
                        onRetry = { viewModel.onIntent(TicketListIntent.RefreshTickets) },
                    )
                    // The empty view is used only for the ALL filter. An empty result under any
                    // other filter goes to the list body, so the chips stay visible and the user
                    // can switch filters back.
                    state.tickets.isEmpty() && state.filter == TicketFilter.ALL -> EmptyTicketsContent(
                        _onCreateTicket = { viewModel.onIntent(TicketListIntent.CreateNewTicket) },
                    )
                    else -> TicketListContent(
                        state = state,
                        onIntent = viewModel::onIntent,
                    )
                }
            }
        }
    }
}

/**
 * Centred loading indicator that fills the whole refresh area.
 */
@Composable
private fun LoadingContent() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        PNLoadingIndicator(
            size = 64.dp,
            style = LoadingStyle.PulseGlow
        )
    }
}

/**
 * Full-screen error view with a retry button.
 */
@Composable
private fun ErrorTicketsContent(
    error: String?,
    onRetry: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Icon(
            imageVector = Icons.Default.CloudOff,
            contentDescription = "Support",
            modifier = Modifier.size(80.dp),
            tint = PNSemanticTheme.colors.error
        )
        Spacer(modifier = Modifier.height(16.dp))
        // Falls back to the generic network error string when no message is given.
        Text(
            text = error ?: stringResource(R.string.error_network),
            color = PNSemanticTheme.colors.error,
            textAlign = TextAlign.Center,
            style = PNRedesignTypography.infoNote,
        )
        Spacer(modifier = Modifier.height(16.dp))
        // Retry sends the same RefreshTickets intent as pull-to-refresh.
        PNRedesignButton(
            text = stringResource(R.string.common_retry),
            onClick = onRetry,
            variant = PNRedesignButtonVariant.Text,
            size = PNRedesignButtonSize.Sm,
        )
    }
}

@Suppress("UNUSED_PARAMETER")
@Composable
private fun EmptyTicketsContent(_onCreateTicket: () -> Unit) {
    // Icon, heading and explanation stacked and centred in the refresh area.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Icon(
            imageVector = Icons.Default.Inbox,
            contentDescription = "Support",
            modifier = Modifier.size(80.dp),
            tint = PNSemanticTheme.colors.textMuted
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = stringResource(R.string.support_no_tickets),
            color = PNSemanticTheme.colors.textPrimary,
            style = PNRedesignTypography.blockName,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.support_no_tickets_description),
            color = PNSemanticTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
            style = PNRedesignTypography.infoNote,
        )
    }
}

/**
 * Places the filter chips above the scrolling ticket rows; both receive the same onIntent.
 */
@Composable
private fun TicketListContent(
    state: TicketListState,
    onIntent: (TicketListIntent) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Filter chips
        TicketFilterChips(
            selectedFilter = state.filter,
            onFilterSelected = { filter ->
                onIntent(TicketListIntent.SetFilter(filter))
            },
        )

        // The 80dp bottom padding lets the last row scroll up past the floating button that sits
        // over the list.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 80.dp),
        ) {
            // Keyed by ticket id so each row keeps its state when the list is reordered or
            // filtered. Compose throws if two tickets share an id.
            items(
                items = state.tickets,
                key = { it.id },
            ) { ticket ->
                TicketListItemContent(
                    ticket = ticket,
                    onIntent = onIntent,
                )
            }
        }
    }
}

/**
 * Horizontal row with one chip per filter, plus a fade over its trailing edge.
 */
@Composable
private fun TicketFilterChips(
    selectedFilter: TicketFilter,
    onFilterSelected: (TicketFilter) -> Unit,
) {
    // A separate haptic pair, remembered inside this composable, that all chips share.
    val (view, hapticFeedback) = rememberHapticFeedback()
    
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        LazyRow(
            modifier = Modifier
                .fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Chips follow the enum's declaration order, so adding an entry to TicketFilter adds a
            // chip.
            items(TicketFilter.entries) { filter ->
                TicketFilterChipItem(
                    filter,
                    selectedFilter,
                    view,
                    hapticFeedback,
                    onFilterSelected
                )
            }
        }
        // An overlay sized to the chip row: the weighted Spacer pushes a 40dp strip to the right
        // edge. The strip's gradient runs from transparent to the canvas colour and fades out
        // chips that run past the edge.
        Row(modifier = Modifier.matchParentSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Spacer(Modifier.weight(1f))
            Box(
                modifier = Modifier
                    .width(40.dp)
                    .fillMaxHeight()
                    .background(Brush.horizontalGradient(listOf(Color.Transparent, PNSemanticTheme.colors.canvas)))
            )
        }
    }
}

// ── Previews ────────────────────────────────────────────────

@Preview(showBackground = true, device = Devices.PIXEL_4, showSystemUi = true)
@Composable
private fun TicketListScreenPreview() {
    // Calls TicketListContent directly with hand-built state, so it needs no view model or Hilt.
    MaterialTheme {
        // createdAt values are one, two and three days ago (86,400,000 ms per day), while every
        // updatedAt is the current time.
        TicketListContent(
            state = TicketListState(
                tickets = listOf(
                    Ticket(
                        id = "abc-123",
                        subject = "General",
                        description = "",
                        category = "general",
                        status = TicketStatus.OPEN,
                        priority = TicketPriority.NORMAL,
                        createdAt = Instant.now().minusMillis(86_400_000),
                        updatedAt = Instant.now(),
                    ),
                    Ticket(
                        id = "def-456",
                        subject = "Technical",
                        description = "",
                        category = "technical",
                        status = TicketStatus.RESOLVED,
                        priority = TicketPriority.NORMAL,
                        createdAt = Instant.now().minusMillis(172_800_000),
                        updatedAt = Instant.now(),
                    ),
                    Ticket(
                        id = "ghi-789",
                        subject = "Spam Report",
                        description = "",
                        category = "spam_report",
                        status = TicketStatus.IN_PROGRESS,
                        priority = TicketPriority.NORMAL,
                        createdAt = Instant.now().minusMillis(259_200_000),
                        updatedAt = Instant.now(),
                    ),
                ),
                filter = TicketFilter.ALL,
            ),
            onIntent = {},
        )
    }
}

@Preview(showBackground = true, device = Devices.PIXEL_4, showSystemUi = true)
@Composable
private fun EmptyTicketsPreview() {
    MaterialTheme {
        // Passes an empty callback, since the empty view draws no button that would call it.
        EmptyTicketsContent(_onCreateTicket = {})
    }
}
