package com.raldenor.feature.referral.ui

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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.referral.model.AuctionStatus
import com.raldenor.domain.referral.model.AutoOverbid
import com.raldenor.domain.referral.model.ReferralAuction
import com.raldenor.domain.referral.model.ReferralBid
import com.raldenor.domain.referral.model.ReferralTreeNode
import com.raldenor.feature.referral.R
import com.raldenor.feature.referral.viewmodel.AuctionSortOrder
import com.raldenor.feature.referral.viewmodel.HistoryFilter
import java.math.BigDecimal
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private val marketDateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(ZoneId.systemDefault())

private fun formatPnode(value: BigDecimal): String = value.stripTrailingZeros().toPlainString()

private fun formatInstant(value: Instant?): String = value?.let { marketDateFormatter.format(it) } ?: "—"

// ── Small pieces used by the bid and create dialogs ──────────────────────────

/** Amount followed by the PNODE symbol; with an empty amount only the symbol is shown. */
@Composable
fun PNodeAmountDisplay(
    amount: String,
    showSymbol: Boolean,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
) {
    val text = listOf(amount, if (showSymbol) "PNODE" else "").filter { it.isNotEmpty() }.joinToString(" ")
    Text(text = text, modifier = modifier, style = style, color = color)
}

@Composable
internal fun BidDialogPnodeText(amount: String, style: TextStyle, color: Color) {
    PNodeAmountDisplay(amount = amount, showSymbol = true, style = style, color = color)
}

/** Supporting text under the bid field; empty when there is no error. */
@Composable
internal fun BidDialogErrorMessage(error: String?) {
    if (error != null) {
        Text(text = error, style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.error)
    }
}

/** Label of the n-th deferred bid field, counting from 1. */
@Composable
internal fun DeferredBidDialogLabel(index: Int) {
    Text(stringResource(R.string.market_deferred_slot, index + 1))
}

/** Selectable list of the user's direct referrals; capped in height inside the dialog. */
@Composable
internal fun CreateAuctionReferralList(
    referrals: List<ReferralTreeNode>,
    selectedReferral: ReferralTreeNode?,
    onSelectReferral: (ReferralTreeNode) -> Unit,
) {
    LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 220.dp)) {
        items(referrals, key = { it.id }) { node ->
            Box(modifier = Modifier.fillMaxWidth().clickable { onSelectReferral(node) }) {
                ReferralItemContent(node = node, isSelected = node.id == selectedReferral?.id)
            }
        }
    }
}

/** Summary of what is being sold and for how much. */
@Composable
internal fun CreateAuctionSelectedNode(selectedReferral: ReferralTreeNode?, startPrice: String) {
    if (selectedReferral == null) return
    Text(
        text = stringResource(R.string.market_create_selling, selectedReferral.nickname, startPrice),
        modifier = Modifier.padding(top = 12.dp),
        style = PNRedesignTypography.hint,
        color = PNSemanticTheme.colors.textSecondary,
    )
}

// ── Tabs ─────────────────────────────────────────────────────────────────────

/** Active auctions with sort chips; empty state offers to sell a referral. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MarketTabContent(
    auctions: List<ReferralAuction>,
    isLoading: Boolean,
    isRefreshing: Boolean,
    error: String?,
    sortOrder: AuctionSortOrder,
    onSortChange: (AuctionSortOrder) -> Unit,
    onBidClick: (ReferralAuction) -> Unit,
    onAuctionClick: (ReferralAuction) -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onCreateClick: () -> Unit,
) {
    PullToRefreshBox(isRefreshing = isRefreshing, onRefresh = onRefresh, modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item(key = "sort") {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(AuctionSortOrder.entries) { order ->
                        FilterChip(
                            selected = order == sortOrder,
                            onClick = { onSortChange(order) },
                            label = { Text(stringResource(sortLabelRes(order))) },
                        )
                    }
                }
            }
            when {
                isLoading && auctions.isEmpty() -> item(key = "loading") { CenteredLoading() }
                error != null && auctions.isEmpty() -> item(key = "error") {
                    MarketMessage(error, stringResource(R.string.market_retry), onLoadMore)
                }
                auctions.isEmpty() -> item(key = "empty") {
                    PNRedesignBlock(title = stringResource(R.string.market_empty_title)) {
                        Text(stringResource(R.string.market_empty_subtitle), style = PNRedesignTypography.hint)
                        Spacer(Modifier.height(8.dp))
                        PNRedesignButton(text = stringResource(R.string.market_sell_referral), onClick = onCreateClick)
                    }
                }
                else -> items(auctions, key = { it.id }) { auction ->
                    AuctionCard(auction = auction, onClick = { onAuctionClick(auction) }) {
                        if (auction.status == AuctionStatus.ACTIVE) {
                            PNRedesignButton(
                                text = stringResource(R.string.market_place_bid),
                                onClick = { onBidClick(auction) },
                                size = PNRedesignButtonSize.Sm,
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Auctions the user created, paged. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyAuctionsTabContent(
    auctions: List<ReferralAuction>,
    isLoading: Boolean,
    isRefreshing: Boolean,
    hasMore: Boolean,
    isLoadingMore: Boolean,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
) {
    PullToRefreshBox(isRefreshing = isRefreshing, onRefresh = onRefresh, modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            when {
                isLoading && auctions.isEmpty() -> item(key = "loading") { CenteredLoading() }
                auctions.isEmpty() -> item(key = "empty") { MarketMessage(stringResource(R.string.market_no_lots)) }
                else -> items(auctions, key = { it.id }) { auction -> AuctionCard(auction = auction, onClick = {}) {} }
            }
            if (hasMore) item(key = "more") { LoadMore(isLoadingMore, onLoadMore) }
        }
    }
}

/** Bids the user placed, paged, with won/lost/active state. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyBidsTabContent(
    bids: List<ReferralBid>,
    isLoading: Boolean,
    isRefreshing: Boolean,
    hasMore: Boolean,
    isLoadingMore: Boolean,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
) {
    PullToRefreshBox(isRefreshing = isRefreshing, onRefresh = onRefresh, modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            when {
                isLoading && bids.isEmpty() -> item(key = "loading") { CenteredLoading() }
                bids.isEmpty() -> item(key = "empty") { MarketMessage(stringResource(R.string.market_no_bids)) }
                else -> items(bids, key = { it.id }) { bid ->
                    PNRedesignBlock {
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    stringResource(R.string.market_auction_id, bid.auctionId.take(8)),
                                    style = PNRedesignTypography.infoNote,
                                    color = PNSemanticTheme.colors.textPrimary,
                                )
                                Text(formatInstant(bid.createdAt), style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textSecondary)
                                Text(stringResource(bidStateRes(bid)), style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.accent)
                            }
                            PNodeAmountDisplay(
                                amount = formatPnode(bid.amount),
                                showSymbol = true,
                                style = PNRedesignTypography.infoNote.copy(fontWeight = FontWeight.SemiBold),
                                color = PNSemanticTheme.colors.textPrimary,
                            )
                        }
                    }
                }
            }
            if (hasMore) item(key = "more") { LoadMore(isLoadingMore, onLoadMore) }
        }
    }
}

/** Finished, expired and cancelled auctions, filtered by status. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryTabContent(
    auctions: List<ReferralAuction>,
    isLoading: Boolean,
    isRefreshing: Boolean,
    selectedFilter: HistoryFilter,
    onFilterChange: (HistoryFilter) -> Unit,
    onRefresh: () -> Unit,
    onAuctionClick: (ReferralAuction) -> Unit,
) {
    PullToRefreshBox(isRefreshing = isRefreshing, onRefresh = onRefresh, modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item(key = "filter") {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(HistoryFilter.entries) { filter ->
                        FilterChip(
                            selected = filter == selectedFilter,
                            onClick = { onFilterChange(filter) },
                            label = { Text(filter.label) },
                        )
                    }
                }
            }
            when {
                isLoading && auctions.isEmpty() -> item(key = "loading") { CenteredLoading() }
                auctions.isEmpty() -> item(key = "empty") { MarketMessage(stringResource(R.string.market_history_empty)) }
                else -> items(auctions, key = { it.id }) { auction ->
                    AuctionCard(auction = auction, onClick = { onAuctionClick(auction) }) {}
                }
            }
        }
    }
}

// ── Detail sheet and auto-overbid dialog ─────────────────────────────────────

/** Auction details, bid history and the user's auto-overbid for it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AuctionDetailSheet(
    auction: ReferralAuction,
    bids: List<ReferralBid>,
    bidsLoading: Boolean,
    onDismiss: () -> Unit,
    onBid: () -> Unit,
    myAutoOverbid: AutoOverbid?,
    autoOverbidLoading: Boolean,
    onAutoOverbidClick: () -> Unit,
    onCancelAutoOverbid: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            AuctionCard(auction = auction, onClick = {}) {}
            auction.lotReferral?.let { lot ->
                DetailRow(stringResource(R.string.market_lot_direct), lot.directReferrals.toString())
                DetailRow(stringResource(R.string.market_lot_structure), lot.totalStructureSize.toString())
                DetailRow(stringResource(R.string.market_lot_nodes), "${lot.onlineNodesCount}/${lot.nodesCount}")
                DetailRow(stringResource(R.string.market_lot_avg_monthly), formatPnode(lot.avgMonthlyEarning))
                if (lot.hasLowEvidenceRisk) {
                    Text(
                        stringResource(R.string.market_lot_low_evidence_warning),
                        style = PNRedesignTypography.hint,
                        color = PNSemanticTheme.colors.warning,
                    )
                }
            }
            auction.estimatedMonthlyRoi?.let { roi -> DetailRow(stringResource(R.string.market_roi_preview), formatPnode(roi)) }

            if (auction.status == AuctionStatus.ACTIVE) {
                if (autoOverbidLoading) {
                    PNRedesignLoadingIndicator()
                } else if (myAutoOverbid != null && myAutoOverbid.isActive) {
                    Text(
                        stringResource(R.string.market_auto_overbid_active, formatPnode(myAutoOverbid.maxAmount)),
                        style = PNRedesignTypography.hint,
                        color = PNSemanticTheme.colors.accent,
                    )
                    PNRedesignButton(
                        text = stringResource(R.string.market_auto_overbid_cancel),
                        onClick = onCancelAutoOverbid,
                        variant = PNRedesignButtonVariant.Text,
                        size = PNRedesignButtonSize.Sm,
                    )
                } else {
                    PNRedesignButton(
                        text = stringResource(R.string.market_auto_overbid_activate),
                        onClick = onAutoOverbidClick,
                        variant = PNRedesignButtonVariant.Secondary,
                        size = PNRedesignButtonSize.Sm,
                    )
                }
                PNRedesignButton(
                    text = stringResource(R.string.market_place_bid),
                    onClick = onBid,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            Text(stringResource(R.string.market_bid_history), style = PNRedesignTypography.blockName)
            when {
                bidsLoading -> CenteredLoading()
                bids.isEmpty() -> Text(stringResource(R.string.market_no_bids_yet), style = PNRedesignTypography.hint)
                else -> LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 240.dp)) {
                    items(bids, key = { it.id }) { bid ->
                        DetailRow(
                            label = "${bid.bidderName ?: stringResource(R.string.market_user_fallback)} · ${formatInstant(bid.createdAt)}",
                            value = "${formatPnode(bid.amount)} PNODE",
                        )
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
        }
    }
}

/** Asks for the maximum the server may bid on the user's behalf. */
@Composable
fun AutoOverbidDialog(
    maxBidInput: String,
    onMaxBidChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    isLoading: Boolean,
    error: String?,
) {
    AlertDialog(
        onDismissRequest = { if (!isLoading) onDismiss() },
        title = { Text(stringResource(R.string.market_auto_overbid_title), style = PNRedesignTypography.blockName) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.market_auto_overbid_description), style = PNRedesignTypography.hint)
                OutlinedTextField(
                    value = maxBidInput,
                    onValueChange = onMaxBidChange,
                    label = { Text(stringResource(R.string.market_auto_overbid_max_label)) },
                    supportingText = { BidDialogErrorMessage(error) },
                    isError = error != null,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Text(stringResource(R.string.market_auto_overbid_hint), style = PNRedesignTypography.hint)
            }
        },
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.market_auto_overbid_confirm),
                onClick = onConfirm,
                enabled = !isLoading,
                isLoading = isLoading,
            )
        },
        dismissButton = {
            PNRedesignButton(
                text = stringResource(R.string.market_cancel),
                onClick = onDismiss,
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
                enabled = !isLoading,
            )
        },
    )
}

// ── Shared ───────────────────────────────────────────────────────────────────

@Composable
private fun AuctionCard(
    auction: ReferralAuction,
    onClick: () -> Unit,
    action: @Composable () -> Unit,
) {
    PNRedesignBlock(modifier = Modifier.clickable(onClick = onClick)) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = auction.targetUsername ?: stringResource(R.string.market_user_fallback),
                    style = PNRedesignTypography.blockName,
                    color = PNSemanticTheme.colors.textPrimary,
                )
                Text(
                    text = "${stringResource(statusLabelRes(auction.status))} · ${stringResource(R.string.market_bids_count, auction.bidsCount)}",
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
                auction.topBidderName?.let {
                    Text(stringResource(R.string.market_leader_label, it), style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textSecondary)
                }
                Text(formatInstant(auction.endsAt), style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textSecondary)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(stringResource(R.string.market_label_current_price), style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textSecondary)
                PNodeAmountDisplay(
                    amount = formatPnode(auction.currentPrice),
                    showSymbol = true,
                    style = PNRedesignTypography.infoNote.copy(fontWeight = FontWeight.Bold),
                    color = PNSemanticTheme.colors.accent,
                )
                action()
            }
        }
    }
}

@Composable
private fun DetailRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Text(label, modifier = Modifier.weight(1f), style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textSecondary)
        Text(value, style = PNRedesignTypography.infoNote, color = PNSemanticTheme.colors.textPrimary)
    }
}

@Composable
private fun CenteredLoading() {
    Box(modifier = Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        PNRedesignLoadingIndicator()
    }
}

@Composable
private fun MarketMessage(text: String, actionText: String? = null, onAction: () -> Unit = {}) {
    Column(modifier = Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text, style = PNRedesignTypography.infoNote, color = PNSemanticTheme.colors.textSecondary)
        if (actionText != null) {
            Spacer(Modifier.height(8.dp))
            PNRedesignButton(text = actionText, onClick = onAction, variant = PNRedesignButtonVariant.Secondary, size = PNRedesignButtonSize.Sm)
        }
    }
}

@Composable
private fun LoadMore(isLoadingMore: Boolean, onLoadMore: () -> Unit) {
    if (isLoadingMore) {
        CenteredLoading()
    } else {
        PNRedesignButton(
            text = stringResource(R.string.market_load_more),
            onClick = onLoadMore,
            modifier = Modifier.fillMaxWidth(),
            variant = PNRedesignButtonVariant.Text,
            size = PNRedesignButtonSize.Sm,
        )
    }
}

private fun sortLabelRes(order: AuctionSortOrder): Int = when (order) {
    AuctionSortOrder.NEWEST -> R.string.market_sort_newest
    AuctionSortOrder.PRICE_ASC -> R.string.market_sort_cheapest
    AuctionSortOrder.PRICE_DESC -> R.string.market_sort_expensive
    AuctionSortOrder.ENDING_SOON -> R.string.market_sort_ending
}

private fun statusLabelRes(status: AuctionStatus): Int = when (status) {
    AuctionStatus.PENDING -> R.string.market_status_pending
    AuctionStatus.ACTIVE -> R.string.market_status_active
    AuctionStatus.FINISHED -> R.string.market_status_finished
    AuctionStatus.CANCELLED -> R.string.market_status_cancelled
    AuctionStatus.EXPIRED -> R.string.market_status_expired
}

/** Won when the auction finished with this bidder as winner; lost when it ended otherwise. */
private fun bidStateRes(bid: ReferralBid): Int = when (bid.auctionStatus) {
    AuctionStatus.FINISHED -> if (bid.auctionWinnerId == bid.bidderId) R.string.market_bid_won else R.string.market_bid_lost
    AuctionStatus.CANCELLED -> R.string.market_bid_cancelled
    AuctionStatus.EXPIRED -> R.string.market_bid_expired
    else -> R.string.market_bid_active
}
