/*
 * Renders the inbox search UI in Compose: a global search panel with its results list, and a
 * search bar used inside a chat. Both composables hold no query state of their own. They read
 * fields from SearchState or ChatMessagesState and report every keystroke, button press and row
 * tap to the caller as an InboxIntent through onIntent. The visible text therefore changes only
 * after the caller passes back updated state. Global result rows use formatSearchCreatedAt for
 * their timestamps.
 */
package com.raldenor.feature.inbox

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.inbox.R
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

// Icon contents shared by the search fields and buttons below
private val textFieldLeadingIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Search, contentDescription = null)
}

/**
 * Trailing content of the global field's clear button, shown only while the global query is
 * non-empty.
 */
private val clearIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = null)
}

/**
 * Content of the button that sends ToggleMessageSearch in MessageSearchBar; it draws the same
 * Close icon as clearIcon.
 */
private val messageSearchIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Close, contentDescription = null)
}

/**
 * Shows a query row (field plus Find button) above one of three states: a loading indicator, an
 * empty-result note, or a counted list of results.
 */
@Composable
internal fun GlobalMessageSearchPanel(
    searchState: SearchState,
    onIntent: (InboxIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = LocalPNRedesignColors.current
    // remember keeps one FocusRequester across recompositions, and LaunchedEffect(Unit) runs once
    // when the panel enters composition. As a result, focus is requested when the panel first
    // appears, not on every query change.
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    Column(modifier = modifier) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The field shows searchState.globalQuery, so a keystroke appears only once the caller
            // applies GlobalSearchQueryChanged. The clear button sends an empty string through the
            // same intent.
            PNRedesignTextField(
                value = searchState.globalQuery,
                onValueChange = { onIntent(InboxIntent.GlobalSearchQueryChanged(it)) },
                modifier = Modifier.weight(1f).focusRequester(focusRequester),
                placeholder = stringResource(R.string.inbox_search_global_hint),
                leadingIcon = textFieldLeadingIcon,
                trailingIcon = if (searchState.globalQuery.isNotEmpty()) {
                    { IconButton(onClick = { onIntent(InboxIntent.GlobalSearchQueryChanged("")) }, content = clearIcon) }
                } else null,
                singleLine = true,
            )
            // The query is trimmed before its length is checked. For example, " a " trims to "a"
            // (length 1), so Find stays disabled, while "ab" enables it. Find is also disabled
            // while a search is running, which blocks duplicate ExecuteGlobalSearch intents.
            val globalFindEnabled = searchState.globalQuery.trim().length >= 2 && !searchState.isSearchingGlobal
            PNRedesignButton(
                stringResource(R.string.inbox_find),
                { onIntent(InboxIntent.ExecuteGlobalSearch) },
                variant = PNRedesignButtonVariant.Primary3D,
                size = PNRedesignButtonSize.Sm,
                enabled = globalFindEnabled,
            )
        }
        when {
            // The first matching branch wins, so the loading indicator hides both the results and
            // the empty note. An empty query with no results matches no branch, and only the query
            // row shows.
            searchState.isSearchingGlobal -> {
                Box(Modifier.fillMaxWidth().padding(top = 32.dp), contentAlignment = Alignment.TopCenter) {
                    PNRedesignLoadingIndicator(size = PNRedesignLoadingSize.Sm)
                }
            }
            // The empty note depends only on having a typed query and no results, not on whether a
            // search has run for that query.
            searchState.globalResults.isEmpty() && searchState.globalQuery.isNotEmpty() -> {
                Box(Modifier.fillMaxWidth().padding(top = 32.dp), contentAlignment = Alignment.TopCenter) {
                    Text(
                        stringResource(R.string.inbox_global_search_empty),
                        style = PNRedesignTypography.infoNote,
                        color = colors.textNote,
                    )
                }
            }
            // Shows a count line and a divider above the list. The count uses the same size as the
            // list being rendered.
            searchState.globalResults.isNotEmpty() -> {
                Text(
                    stringResource(R.string.inbox_found_count, searchState.globalResults.size),
                    style = PNRedesignTypography.hint,
                    color = colors.textNote,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                )
                HorizontalDivider()
                LazyColumn {
                    items(searchState.globalResults) { result ->
                        GlobalSearchResultItem(
                            result = result,
                            onClick = {
                                val cid = result.conversationId
                                if (cid.isNotBlank()) {
                                    // ToggleGlobalSearch is sent before SelectConversation, so the
                                    // panel is closed first and the chosen conversation is then
                                    // opened. If conversationId is blank, a tap sends nothing.
                                    onIntent(InboxIntent.ToggleGlobalSearch)
                                    onIntent(InboxIntent.SelectConversation(cid))
                                }
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * A single result row: a label and a message preview on the left, the created-at time on the
 * right.
 */
@Composable
private fun GlobalSearchResultItem(
    result: GlobalSearchResultUi,
    onClick: () -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    // clickable comes before padding in the modifier chain, so the padded area is also part of the
    // tap target.
    Row(
        modifier = Modifier.fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // A "support" chat always shows "Support" and ignores its name. Other types show
                // conversationName and fall back to a type-specific word when it is blank. For
                // example, type "group" with name "  " gives "Group".
                val chatLabel = when (result.conversationType) {
                    "support" -> "Support"
                    "direct" -> result.conversationName.ifBlank { "Direct" }
                    "group" -> result.conversationName.ifBlank { "Group" }
                    else -> result.conversationName.ifBlank { "Chat" }
                }
                Text(
                    chatLabel,
                    style = PNRedesignTypography.label,
                    color = colors.textPrimary,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.height(2.dp))
            // A null textContent renders as an empty preview rather than being skipped.
            Text(
                result.textContent ?: "",
                style = PNRedesignTypography.infoNote,
                color = colors.textNote,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Text(
            formatSearchCreatedAt(result.createdAt),
            style = PNRedesignTypography.hint,
            color = colors.textNote,
        )
    }
}

/**
 * Turns an ISO-8601 instant string into a short label in the device time zone. A time from today
 * shows as 24-hour "HH:mm" (e.g. "14:05"). Any other day shows as "dd MMM", day plus abbreviated
 * month, in the default locale.
 */
private fun formatSearchCreatedAt(iso: String): String {
    return try {
        val instant = Instant.parse(iso)
        val zoned = instant.atZone(ZoneId.systemDefault())
        // LocalDate.now() uses the same system default zone as zoned, so "today" is compared
        // within one zone.
        val today = LocalDate.now()
        val date = zoned.toLocalDate()
        if (date == today) {
            DateTimeFormatter.ofPattern("HH:mm").format(zoned)
        } else {
            DateTimeFormatter.ofPattern("dd MMM").format(date)
        }
    } catch (_: Exception) {
        // Any parse or format failure falls back to the first 10 characters of the raw string.
        // take returns shorter strings whole instead of throwing.
        iso.take(10)
    }
}

// ── Message Search Bar (inside chat) ──

@Composable
internal fun MessageSearchBar(
    chatState: ChatMessagesState,
    conversationId: String,
    onIntent: (InboxIntent) -> Unit,
) {
    // Lays out the query field, a Find button and a close button. Find passes conversationId in
    // SearchMessages, so each search is scoped to the open chat.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = PNRedesignSpacing.gapSmall, vertical = PNRedesignSpacing.gapXSmall),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
    ) {
        PNRedesignTextField(
            value = chatState.searchQuery,
            onValueChange = { onIntent(InboxIntent.MessageSearchQueryChanged(it)) },
            modifier = Modifier.weight(1f),
            placeholder = stringResource(R.string.inbox_search_messages_hint),
            singleLine = true,
        )
        // Unlike the global check, the query here is not trimmed, so two spaces count as length 2
        // and enable Find. While isSearching is set, the button is disabled and shows its loading
        // state.
        PNRedesignButton(
            stringResource(R.string.inbox_find),
            { onIntent(InboxIntent.SearchMessages(conversationId)) },
            variant = PNRedesignButtonVariant.Secondary,
            size = PNRedesignButtonSize.Sm,
            enabled = chatState.searchQuery.length >= 2 && !chatState.isSearching,
            loading = chatState.isSearching,
        )
        IconButton(onClick = { onIntent(InboxIntent.ToggleMessageSearch) }, content = messageSearchIcon)
    }

    // This Text is emitted after the Row, as a sibling in the caller's layout scope rather than
    // inside the bar. Where it lands therefore depends on the caller's parent layout.
    if (chatState.searchResults.isNotEmpty()) {
        Text(
            stringResource(R.string.inbox_found_count, chatState.searchResults.size),
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textSecondary,
            modifier = Modifier.padding(horizontal = PNRedesignSpacing.gapSmall, vertical = 2.dp),
        )
    }
}
