/*
 * Renders the inbox conversation area as a column of filter tabs, an optional search bar and one
 * content block, with a "New DM" button overlaid at the bottom-right. Most user actions are sent
 * upward as InboxIntent values through onIntent, while support and directory navigation go through
 * their own optional callbacks. The conversations shown are recomputed on each recomposition by
 * filteredConversations from the state's active filter and search query. The search bar requests
 * focus when it enters composition, and a pulsing skeleton stands in for the list while loading
 * with nothing to show.
 */
package com.raldenor.feature.inbox

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Chooses exactly one content block: DM requests for the REQUESTS filter, otherwise a skeleton, an
 * empty state or the list. onOpenSupport is passed down only while the search query is blank.
 */
@Composable
fun ConversationListSection(
    conversationListState: ConversationListState,
    dmRequestsState: DmRequestsState,
    presenceState: PresenceState,
    onIntent: (InboxIntent) -> Unit,
    onOpenSupport: (() -> Unit)?,
    onNavigateToDirectory: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Computed once and reused by the skeleton, empty-state and list branches, so all three agree
    // on what is visible.
    val filteredConversations = conversationListState.filteredConversations()
    val colors = LocalPNRedesignColors.current

    // The Box lets the floating button sit over the column, which fills the whole Box.
    Box(modifier = modifier) {
    Column(modifier = Modifier.fillMaxSize()) {
        // Filter tabs -- only show when there are conversations
        if (conversationListState.conversations.isNotEmpty()) {
            // Visibility depends on the unfiltered list, so the tabs stay on screen when a filter
            // or query leaves nothing to show.
            ConversationFilterRow(
                activeFilter = conversationListState.activeFilter,
                onFilterChange = { onIntent(InboxIntent.ChangeFilter(it)) },
                requestsCount = dmRequestsState.incomingRequests.size,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
            )
        }

        // Search bar
        if (conversationListState.showSearch) {
            ConversationSearchBar(
                query = conversationListState.searchQuery,
                onQueryChanged = { onIntent(InboxIntent.ConversationSearchQueryChanged(it)) },
            )
        }

        // DM Requests content (replaces conversation list when REQUESTS filter active)
        if (conversationListState.activeFilter == ConversationFilter.REQUESTS) {
            // This check must come before the empty check: filteredConversations returns an empty
            // list for REQUESTS, so without it the empty state would replace the requests screen.
            DmRequestsContent(
                dmState = dmRequestsState,
                onIntent = onIntent,
                modifier = Modifier.weight(1f),
            )
        } else {
            // Conversation content
            if (conversationListState.isLoading && filteredConversations.isEmpty()) {
                // The skeleton appears only when loading with nothing to show. If rows already
                // exist, loading is signalled through isLoadingMore on the list instead.
                ConversationListSkeleton(modifier = Modifier.weight(1f))
            } else if (filteredConversations.isEmpty()) {
                // A non-blank query takes precedence over the filter. For example, the SUPPORT
                // filter with query "ab" and no match shows the no-results text, not the
                // support-empty text.
                EmptyState(
                    title = if (conversationListState.searchQuery.isNotBlank()) {
                        stringResource(R.string.inbox_no_results)
                    } else {
                        when (conversationListState.activeFilter) {
                            ConversationFilter.SUPPORT -> stringResource(R.string.inbox_support_empty_title)
                            else -> stringResource(R.string.inbox_no_conversations)
                        }
                    },
                    subtitle = if (conversationListState.searchQuery.isNotBlank()) {
                        stringResource(R.string.inbox_try_another_query)
                    } else {
                        when (conversationListState.activeFilter) {
                            ConversationFilter.SUPPORT -> stringResource(R.string.inbox_support_empty_subtitle)
                            else -> stringResource(R.string.inbox_no_conversations_subtitle)
                        }
                    },
                    onActionClick = if (conversationListState.searchQuery.isBlank()) onOpenSupport else null,
                    onCreateDirect = { onIntent(InboxIntent.OpenCreateDirectDialog) },
                    modifier = Modifier.weight(1f),
                )
            } else {
                // isLoadingMore mirrors the general isLoading flag, and onLoadMore dispatches the
                // same LoadConversations intent used for the first load.
                ConversationList(
                    conversations = filteredConversations,
                    presenceMap = presenceState.presenceMap,
                    onClick = { onIntent(InboxIntent.SelectConversation(it)) },
                    onDelete = { onIntent(InboxIntent.DeleteConversation(it)) },
                    onMute = { onIntent(InboxIntent.ShowMuteDurationSheet(it)) },
                    onPin = { conversationId, pinned ->
                        onIntent(InboxIntent.PinConversation(conversationId, pinned))
                    },
                    onMarkRead = { onIntent(InboxIntent.MarkConversationRead(it)) },
                    onLongPress = { onIntent(InboxIntent.ShowConversationActionsSheet(it)) },
                    onOpenSupport = if (conversationListState.searchQuery.isBlank()) onOpenSupport else null,
                    isLoadingMore = conversationListState.isLoading,
                    onLoadMore = { onIntent(InboxIntent.LoadConversations) },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }

    // FAB — start a new DM (or open directory when available)
    ExtendedFloatingActionButton(
        onClick = {
            if (onNavigateToDirectory != null) {
                // When a directory callback is supplied it takes precedence, and the create-direct
                // dialog intent is sent only when it is null.
                onNavigateToDirectory()
            } else {
                onIntent(InboxIntent.OpenCreateDirectDialog)
            }
        },
        icon = { Icon(Icons.Default.Add, contentDescription = null) },
        text = { Text("New DM") },
        shape = CircleShape,
        containerColor = colors.primaryCyan,
        contentColor = colors.screenStart,
        modifier = Modifier
            .align(Alignment.BottomEnd)
            .padding(16.dp),
    )
    }
}

/**
 * Apply client-side filtering and search to the conversation list.
 */
fun ConversationListState.filteredConversations(): List<ConversationUi> {
    // Type strings are compared exactly and are case-sensitive, so a conversation typed "Direct"
    // matches no specific tab. ARCHIVED returns the whole list, just like ALL, and REQUESTS yields
    // nothing because its content comes from DmRequestsState.
    val filtered = when (activeFilter) {
        ConversationFilter.ALL -> this.conversations
        ConversationFilter.DIRECT -> this.conversations.filter { it.type == "direct" }
        ConversationFilter.SUPPORT -> this.conversations.filter { it.type == "support" }
        ConversationFilter.GROUP -> this.conversations.filter { it.type == "group" }
        ConversationFilter.REQUESTS -> emptyList()
        ConversationFilter.ARCHIVED -> this.conversations
    }
    // A query of only whitespace counts as blank and skips searching. A non-blank query is matched
    // as typed, including any surrounding spaces.
    if (searchQuery.isBlank()) return filtered
    // A row matches if its title, username or display name contains the query ignoring case, so
    // "ann" matches the title "Joanna". A null username or display name becomes null, and "==
    // true" turns that into no match.
    return filtered.filter { conversation ->
        conversation.title.contains(searchQuery, ignoreCase = true) ||
            conversation.otherParticipantUsername?.contains(searchQuery, ignoreCase = true) == true ||
            conversation.otherParticipantDisplayName?.contains(searchQuery, ignoreCase = true) == true
    }
}

@Composable
fun ConversationSearchBar(
    query: String,
    onQueryChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember keeps one FocusRequester across recompositions. LaunchedEffect(Unit) runs once each
    // time the bar enters composition, so focus is requested when search opens, not on every
    // keystroke.
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    PNRedesignTextField(
        value = query,
        onValueChange = onQueryChanged,
        placeholder = stringResource(R.string.inbox_search_conversations_hint),
        backdrop = { Icon(Icons.Default.Search, contentDescription = null) },
        suffix = if (query.isNotEmpty()) {
            {
                // Clearing reports an empty string through the same callback, so the state owner
                // clears the query. Once the query is empty the suffix is null and the button
                // disappears.
                IconButton(onClick = { onQueryChanged("") }) {
                    Icon(Icons.Default.Clear, contentDescription = "Clear search")
                }
            }
        } else {
            null
        },
        singleLine = true,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .focusRequester(focusRequester),
    )
}

@Composable
private fun ConversationListSkeleton(modifier: Modifier = Modifier) {
    // The transition runs for as long as the skeleton stays in composition.
    val transition = rememberInfiniteTransition(label = "skeleton")
    // Opacity moves from 0.35 to 0.65 over 900 ms and then reverses, so a full pulse takes 1.8 s.
    val alpha by transition.animateFloat(
        initialValue = 0.35f,
        targetValue = 0.65f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 900),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "alpha",
    )

    Column(
        modifier = modifier
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        // There are five placeholder rows, each 72 dp tall plus 4 dp of padding above and below,
        // so each takes 80 dp. Together they take 400 dp, plus the column's own 8 dp vertical
        // padding.
        repeat(times = 5) {
            // Each row reads the animated alpha, so all five pulse together using the theme's
            // surface color.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
                    .height(72.dp)
                    .background(
                        color = PNSemanticTheme.colors.surface.copy(alpha = alpha),
                        shape = RoundedCornerShape(12.dp),
                    ),
            )
        }
    }
}
