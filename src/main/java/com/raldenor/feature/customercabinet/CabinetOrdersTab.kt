package com.raldenor.feature.customercabinet

import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.marketplace.model.Order
import com.raldenor.domain.marketplace.model.OrderStatus

@Composable
fun OrdersTab(
    orders: List<Order>,
    isLoading: Boolean = false,
    actionInProgress: Boolean,
    onCancelOrder: (String) -> Unit,
    onShowUpgradeDialog: (String) -> Unit = {},
    onRenewOrder: (String) -> Unit = {},
    upgradingOrderId: String? = null,
    renewingOrderId: String? = null,
    showUpgradeDialog: Boolean = false,
    upgradeOrderId: String? = null,
    onUpgradeConfirm: (String, String) -> Unit = { _, _ -> },
    onUpgradeDismiss: () -> Unit = {},
    onNavigateToMarketplace: () -> Unit = {},
    reviewedOrderIds: Set<String> = emptySet(),
    submittingReviewForOrderId: String? = null,
    showReviewDialog: Boolean = false,
    reviewOrderId: String? = null,
    onShowReviewDialog: (String) -> Unit = {},
    onSubmitReview: (String, Int, String, Boolean) -> Unit = { _, _, _, _ -> },
    onHideReviewDialog: () -> Unit = {},
    // Caller-supplied content rendered at the bottom of the Orders tab,
    // after either the empty-state block or the filtered order list.
    footer: @Composable () -> Unit = {},
) {
    // Upgrade dialog
    if (showUpgradeDialog && upgradeOrderId != null) {
        // The order is looked up in the current list, so it can be null if that id is no longer
        // present; the dialog still receives the raw id.
        val orderToUpgrade = orders.find { it.id == upgradeOrderId }
        // The dialog shows progress only while the upgrade in flight belongs to this same order;
        // an upgrade running for another order leaves it idle.
        UpgradeOrderDialog(
            order = orderToUpgrade,
            orderId = upgradeOrderId,
            isUpgrading = upgradingOrderId == upgradeOrderId,
            onConfirm = { orderId, newPlanId -> onUpgradeConfirm(orderId, newPlanId) },
            onDismiss = onUpgradeDismiss
        )
    }

    // Review dialog
    if (showReviewDialog && reviewOrderId != null) {
        // isSubmitting compares ids so a review being sent for a different order does not lock
        // this dialog.
        CreateReviewDialog(
            orderId = reviewOrderId,
            isSubmitting = submittingReviewForOrderId == reviewOrderId,
            onSubmit = onSubmitReview,
            onDismiss = onHideReviewDialog
        )
    }

    // Plain remember keeps the filter across recompositions only; it resets to ALL when the tab
    // leaves composition or the activity is recreated.
    var selectedFilter by remember { mutableStateOf(OrderFilter.ALL) }

    // Keyed on both the list and the filter, so the filtering runs again whenever either changes;
    // ALL passes the same list through unchanged.
    val filteredOrders = remember(orders, selectedFilter) {
        when (selectedFilter) {
            OrderFilter.ALL -> orders
            // ACTIVE also covers GRACE and PAUSED. An order whose status matches none of the
            // branches below appears only under ALL.
            OrderFilter.ACTIVE -> orders.filter { it.status == OrderStatus.ACTIVE || it.status == OrderStatus.GRACE || it.status == OrderStatus.PAUSED }
            OrderFilter.PENDING -> orders.filter { it.status == OrderStatus.PENDING }
            OrderFilter.COMPLETED -> orders.filter { it.status == OrderStatus.COMPLETED }
            OrderFilter.CANCELLED -> orders.filter { it.status == OrderStatus.CANCELLED }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.Start
    ) {
        // Status filter chips, horizontally scrollable
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Chips follow the enum's declaration order. A new OrderFilter entry must also be
            // added to the label, filtering and empty-state branches, or these exhaustive whens
            // stop compiling.
            OrderFilter.entries.forEach { filter ->
                val labelRes = when (filter) {
                    OrderFilter.ALL -> R.string.cabinet_orders_filter_all
                    OrderFilter.ACTIVE -> R.string.cabinet_orders_filter_active
                    OrderFilter.PENDING -> R.string.cabinet_orders_filter_pending
                    OrderFilter.COMPLETED -> R.string.cabinet_orders_filter_completed
                    OrderFilter.CANCELLED -> R.string.cabinet_orders_filter_cancelled
                }
                FilterChip(
                    selected = selectedFilter == filter,
                    onClick = { selectedFilter = filter },
                    label = { Text(text = stringResource(labelRes), style = PNRedesignTypography.label) },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = PNSemanticTheme.colors.accent.copy(alpha = 0.2f),
                        selectedLabelColor = PNSemanticTheme.colors.accent
                    )
                )
            }
        }

        // The spinner replaces the content only when nothing matches yet. If matching orders
        // already exist while loading, the list stays visible instead of flashing. No footer is
        // drawn in this branch.
        if (isLoading && filteredOrders.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(32.dp),
                    color = PNSemanticTheme.colors.accent,
                    strokeWidth = 2.dp
                )
            }
        } else if (filteredOrders.isEmpty()) {
            // Empty state: the CTA is hidden for PENDING / COMPLETED /
            // CANCELLED filters.
            val (title, hint, showCta) = when (selectedFilter) {
                // Only ALL and ACTIVE offer the marketplace button, per the third value of each
                // Triple.
                OrderFilter.ALL -> Triple(
                    stringResource(R.string.cabinet_no_orders),
                    stringResource(R.string.cabinet_no_orders_hint),
                    true
                )
                OrderFilter.ACTIVE -> Triple(
                    stringResource(R.string.cabinet_no_active_orders),
                    stringResource(R.string.cabinet_no_active_orders_hint),
                    true
                )
                OrderFilter.PENDING -> Triple(
                    stringResource(R.string.cabinet_no_pending_orders),
                    stringResource(R.string.cabinet_no_pending_orders_hint),
                    false
                )
                OrderFilter.COMPLETED -> Triple(
                    stringResource(R.string.cabinet_no_completed_orders),
                    stringResource(R.string.cabinet_no_completed_orders_hint),
                    false
                )
                OrderFilter.CANCELLED -> Triple(
                    stringResource(R.string.cabinet_no_cancelled_orders),
                    stringResource(R.string.cabinet_no_cancelled_orders_hint),
                    false
                )
            }
            val strokes = LocalPNRedesignStrokes.current

            // weight(1f) gives this box the height left below the chip row, so the empty block
            // sits centred in the remaining space rather than at the top.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    PNRedesignBlock(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        borderColor = strokes.bright
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(24.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            Icon(
                                imageVector = Icons.Default.Receipt,
                                contentDescription = "Order",
                                modifier = Modifier.size(56.dp),
                                tint = PNSemanticTheme.colors.accent
                            )
                            Spacer(modifier = Modifier.height(4.dp))
                            Text(
                                text = title,
                                fontWeight = FontWeight.SemiBold,
                                style = PNRedesignTypography.blockName
                            )
                            Text(
                                text = hint,
                                color = PNSemanticTheme.colors.textSecondary,
                                textAlign = TextAlign.Center,
                                style = PNRedesignTypography.hint
                            )
                            if (showCta) {
                                Spacer(modifier = Modifier.height(4.dp))
                                PNRedesignButton(
                                    text = stringResource(R.string.cabinet_find_server_button),
                                    onClick = onNavigateToMarketplace,
                                    size = PNRedesignButtonSize.Md
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                    // In the empty state the footer sits inside the centred column, 20.dp below
                    // the block, not at the bottom of the screen.
                    footer()
                }
            }
        } else {
            // weight(1f) bounds the list to the space under the chips; LazyColumn needs a bounded
            // height inside this Column.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // All cards share one enabled flag, so any action in progress disables every card.
                // Upgrade and renew progress, by contrast, are shown per order by comparing ids.
                items(filteredOrders) { order ->
                    OrderCard(
                        order = order,
                        enabled = !actionInProgress,
                        isUpgrading = upgradingOrderId == order.id,
                        isRenewing = renewingOrderId == order.id,
                        onCancel = { onCancelOrder(order.id) },
                        onUpgrade = { onShowUpgradeDialog(order.id) },
                        onRenew = { onRenewOrder(order.id) },
                        hasReview = order.id in reviewedOrderIds,
                        isSubmittingReview = submittingReviewForOrderId == order.id,
                        onLeaveReview = { onShowReviewDialog(order.id) }
                    )
                }
                // Footer placed after the orders so it appears at scroll end.
                item {
                    // As the last lazy item, the footer is composed only once the list is scrolled
                    // near its end.
                    footer()
                }
            }
        }
    }
}
