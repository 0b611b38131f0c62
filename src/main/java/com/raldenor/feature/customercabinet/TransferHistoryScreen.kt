/*
 * Renders a Compose screen of transfer history from the view model's state: two rows of filter
 * chips, then a loading, error, empty or list area chosen from that state. Chip taps, retry and
 * scrolling only call the view model (selectAsset, selectDirection, refresh, loadMore), and the
 * new state comes back through the collected flow, so data moves one way. Paging is driven by a
 * derived flag that watches the list's scroll position. Each transfer is drawn by a private row
 * composable that uses the item's direction string to choose the icon, colours, wording and
 * amount.
 */
package com.raldenor.feature.customercabinet

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallMade
import androidx.compose.material.icons.filled.CallReceived
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.api.TransferHistoryItemDto

/**
 * Transfer history screen: list of sent/received transfers with
 * asset and direction filters.
 */
@Composable
fun TransferHistoryScreen(
    onBack: () -> Unit,
    onTransferClick: (Long) -> Unit = {},
    viewModel: TransferHistoryViewModel = hiltViewModel(),
) {
    // Collected with lifecycle awareness, so the flow is only collected while the lifecycle is at
    // least STARTED; each new state value triggers recomposition.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Created outside the when branches so the scroll position survives recomposition, though only
    // the list branch passes it to the LazyColumn.
    val listState = rememberLazyListState()
    val colors = LocalPNRedesignColors.current

    // Load next page when user nears the end of the list.
    val shouldLoadMore by remember {
        // derivedStateOf reads both listState.layoutInfo and the delegated state inside the block,
        // so it recomputes on scrolling or a new state but only notifies readers when the Boolean
        // changes.
        derivedStateOf {
            // For example, with 20 items and last visible index 17, 17 >= 20 - 3 is true. The
            // isNotEmpty guard matters because an empty list gives lastVisible 0, and 0 >= -3
            // would otherwise request a page.
            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            lastVisible >= state.items.size - 3 && !state.isLoadingMore && state.hasMore && state.items.isNotEmpty()
        }
    }
    // Keyed on the Boolean, so loadMore runs only when the flag becomes true, not on every
    // recomposition. When isLoadingMore goes true and then false, the flag drops and rises again,
    // so another page is requested if the user is still near the end.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore) viewModel.loadMore()
    }

    PNRedesignScaffold(
        topBar = {
            PNTopBar(title = stringResource(R.string.transfer_history_title), onBackClick = onBack)
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Asset filter row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = PNRedesignSpacing.gapSmall, vertical = PNRedesignSpacing.gapXSmall),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The first element of each pair is the key sent to selectAsset and compared with
                // state.selectedAsset. Token chips use the raw key as their label, and only the
                // "all" chip is localised.
                listOf("all" to stringResource(R.string.transfer_history_filter_all),
                    "PNODE" to "PNODE",
                    "USDT" to "USDT",
                ).forEach { (value, label) ->
                    FilterChip(
                        selected = state.selectedAsset == value,
                        onClick = { viewModel.selectAsset(value) },
                        label = { Text(label) },
                        colors = FilterChipDefaults.filterChipColors(
                            containerColor = colors.blockFill,
                            labelColor = colors.textNote,
                            selectedContainerColor = colors.primaryCyan.copy(alpha = 0.2f),
                            selectedLabelColor = colors.primaryCyan,
                        ),
                    )
                }
            }

            // Direction filter row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = PNRedesignSpacing.gapSmall),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // These keys are compared with state.selectedDirection. "sent" is the same literal
                // that TransferHistoryRow uses to decide an item's direction.
                listOf("all" to stringResource(R.string.transfer_history_filter_all),
                    "sent" to stringResource(R.string.transfer_history_filter_sent),
                    "received" to stringResource(R.string.transfer_history_filter_received),
                ).forEach { (value, label) ->
                    FilterChip(
                        selected = state.selectedDirection == value,
                        onClick = { viewModel.selectDirection(value) },
                        label = { Text(label) },
                        colors = FilterChipDefaults.filterChipColors(
                            containerColor = colors.blockFill.copy(alpha = 0.45f),
                            labelColor = colors.textNote,
                            selectedContainerColor = colors.blockFill,
                            selectedLabelColor = colors.textPrimary,
                        ),
                    )
                }
            }

            Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))

            // Order decides what shows. isLoading wins even if items exist. The error view appears
            // only when nothing is loaded, so an error during loadMore keeps the current list on
            // screen. An empty list with no error shows the empty message.
            when {
                state.isLoading -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        PNRedesignLoadingIndicator()
                    }
                }
                state.error != null && state.items.isEmpty() -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(
                                Icons.Default.ErrorOutline,
                                contentDescription = "History",
                                modifier = Modifier.size(48.dp),
                                tint = colors.error,
                            )
                            Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
                            // The branch already checked state.error for null, but a delegated
                            // property cannot be smart-cast, so the elvis supplies a String (the
                            // localised error text) to Text.
                            Text(
                                state.error ?: stringResource(R.string.transfer_history_error),
                                color = colors.error,
                                style = PNRedesignTypography.infoNote,
                            )
                            Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
                            // Retry goes through refresh rather than loadMore, so recovery starts
                            // from the view model's own reload path and does not depend on the
                            // paging flag.
                            TextButton(onClick = { viewModel.refresh() }) {
                                Text("Retry", color = colors.primaryCyan)
                            }
                        }
                    }
                }
                state.items.isEmpty() -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            text = stringResource(R.string.transfer_history_empty),
                            color = PNSemanticTheme.colors.textSecondary,
                            style = PNRedesignTypography.infoNote,
                        )
                    }
                }
                else -> {
                    // Shown only when items exist and no full-screen load is running, so listState
                    // is attached only here.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(
                            horizontal = PNRedesignSpacing.gapSmall,
                            vertical = PNRedesignSpacing.gapXSmall,
                        ),
                        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                    ) {
                        // Keying by id keeps row identity and scroll position stable as pages are
                        // appended. LazyColumn throws if two items share a key, so ids must be
                        // unique across all loaded pages.
                        items(
                            items = state.items,
                            key = { it.id },
                        ) { item ->
                            TransferHistoryRow(item = item, onClick = { onTransferClick(item.id) })
                        }
                        // The footer spinner is an extra lazy item after the rows. When it is
                        // visible, its index equals items.size, which the load-more check also
                        // sees.
                        if (state.isLoadingMore) {
                            item {
                                Box(
                                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    PNRedesignLoadingIndicator(modifier = Modifier.size(24.dp))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one transfer card. The direction picks the arrow, the red or cyan tint, the "To" or "From"
 * wording, and whether a minus or plus sign and a fee line appear.
 */
@Composable
private fun TransferHistoryRow(
    item: TransferHistoryItemDto,
    onClick: () -> Unit = {},
) {
    val colors = LocalPNRedesignColors.current
    // Only the exact string "sent" counts as outgoing. Any other direction value, including
    // unexpected ones, is drawn as received.
    val isSent = item.direction == "sent"

    // clickable is applied to the block's modifier, so the whole card, not just the text, reports
    // the tap through onClick.
    PNRedesignBlock(modifier = Modifier.clickable(onClick = onClick)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the icon and text group take the leftover width, so the amount
            // column stays pinned to the end under SpaceBetween.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = if (isSent) Icons.Default.CallMade else Icons.Default.CallReceived,
                    contentDescription = item.direction,
                    modifier = Modifier.size(20.dp),
                    tint = if (isSent) colors.error else colors.primaryCyan,
                )
                Column {
                    Text(
                        text = if (isSent) "To @${item.counterparty_username}" else "From @${item.counterparty_username}",
                        color = colors.textPrimary,
                        style = PNRedesignTypography.blockName,
                        fontWeight = FontWeight.Medium,
                    )
                    // take(10) keeps the first ten characters; for an ISO-8601 timestamp that is
                    // yyyy-MM-dd, and a shorter string is shown whole.
                    Text(
                        text = item.created_at.take(10), // date portion
                        color = colors.textNote,
                        style = PNRedesignTypography.hint,
                    )
                }
            }
            Column(
                horizontalAlignment = Alignment.End,
            ) {
                val amountPrefix = if (isSent) "\u2212" else "+"
                // Sent items show the gross amount. Received items show the net amount and fall
                // back to gross when net is blank, so net "" with gross "10" and asset USDT
                // renders "+10 USDT".
                val amountValue = if (isSent) item.gross_amount else (item.net_amount.takeIf { it.isNotBlank() } ?: item.gross_amount)
                Text(
                    text = "$amountPrefix$amountValue ${item.asset_type}",
                    color = if (isSent) colors.error else colors.primaryCyan,
                    style = PNRedesignTypography.blockName,
                    fontWeight = FontWeight.SemiBold,
                )
                // Fee line — show only for sent transfers with non-zero fee.
                if (isSent && item.fee_amount.toBigDecimalOrNull()?.signum() != 0) {
                    // Shown when the fee does not parse to zero. "0.00" has signum 0 and is
                    // hidden, while a blank or non-numeric fee gives null from toBigDecimalOrNull;
                    // null != 0, so the line is still shown with the raw text.
                    Text(
                        text = "fee ${item.fee_amount}",
                        color = colors.textNote,
                        style = PNRedesignTypography.hint,
                    )
                }
            }
        }
    }
}
