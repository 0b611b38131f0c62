/*
 * Renders the customer cabinet's order list with status filter chips, per-order cards, and the
 * upgrade and review dialogs laid over them. OrdersTab receives every piece of state and every
 * callback from its caller and keeps only one piece of state of its own, the chosen filter. It
 * passes order ids back up through the callbacks when a card button is pressed. The caller then
 * sets the show flag and target id for a dialog, and the matching dialog is composed on top of the
 * list. The in-progress ids it passes down decide which buttons are disabled and which show a
 * spinner.
 */
package com.raldenor.feature.customercabinet

import androidx.compose.foundation.clickable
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.marketplace.model.BillingType
import com.raldenor.domain.marketplace.model.Order
import com.raldenor.domain.marketplace.model.OrderStatus
import java.math.RoundingMode
import kotlin.text.trim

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
        // The lookup returns null when the upgrade target is not in the current list, for example
        // after the list was reloaded. The dialog still opens in that case and works from
        // upgradeOrderId alone.
        val orderToUpgrade = orders.find { it.id == upgradeOrderId }
        // The spinner shows only when the upgrade in flight is for the same order this dialog
        // targets, so an upgrade running for another id leaves this dialog's buttons enabled.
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
        // The dialog is composed only while the flag is true, so its remembered rating, comment
        // and anonymity state are discarded when it closes. Each new opening starts from a zero
        // rating and an empty comment.
        CreateReviewDialog(
            orderId = reviewOrderId,
            isSubmitting = submittingReviewForOrderId == reviewOrderId,
            onSubmit = onSubmitReview,
            onDismiss = onHideReviewDialog
        )
    }

    // The filter is held with plain remember, not a saveable holder. It persists across
    // recompositions but returns to ALL whenever this tab leaves composition or the activity is
    // recreated.
    var selectedFilter by remember { mutableStateOf(OrderFilter.ALL) }

    // The keys are compared with equals, so the filtering runs again only when the orders list or
    // the chosen filter changes, not on every recomposition.
    val filteredOrders = remember(orders, selectedFilter) {
        when (selectedFilter) {
            OrderFilter.ALL -> orders
            // ACTIVE groups three statuses. A GRACE or PAUSED order therefore appears under
            // ACTIVE, while a PENDING_ADMISSION order matches none of the narrower filters and is
            // listed only under ALL.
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
            // Chips are drawn in the declaration order of OrderFilter, and each filter maps to
            // exactly one label; the when over the enum must stay exhaustive.
            OrderFilter.entries.forEach { filter ->
                val labelRes = when (filter) {
                    OrderFilter.ALL -> R.string.cabinet_orders_filter_all
                    OrderFilter.ACTIVE -> R.string.cabinet_orders_filter_active
                    OrderFilter.PENDING -> R.string.cabinet_orders_filter_pending
                    OrderFilter.COMPLETED -> R.string.cabinet_orders_filter_completed
                    OrderFilter.CANCELLED -> R.string.cabinet_orders_filter_cancelled
                }
                // Tapping a chip writes selectedFilter, which changes a key of the remembered
                // filtering above and so recomputes filteredOrders.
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

        // The spinner is decided by the filtered list, not the full one. While loading, choosing
        // CANCELLED with no cancelled orders shows the spinner even if other orders exist. A
        // refresh over a non-empty filtered list keeps the cards on screen. The footer is not
        // composed in this branch.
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
                // Each filter supplies a title, a hint and whether to offer the marketplace
                // button. These three values are destructured into title, hint and showCta.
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
            // The stroke set is read from a composition local, so the block's border follows
            // whatever theme strokes the surrounding tree provides.
            val strokes = LocalPNRedesignStrokes.current

            // Inside the outer Column, weight(1f) gives this box all the height left below the
            // chip row, and the empty-state content is centred in that space.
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
                        strokeBrush = strokes.bright
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(24.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // The icon description is a fixed literal rather than a string
                            // resource, so screen readers announce it the same in every locale.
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
                            // Only the ALL and ACTIVE empty states show this button, and it calls
                            // onNavigateToMarketplace directly.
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
                    // In the empty state the footer sits 20 dp below the block, inside the same
                    // centred column, rather than at the bottom of the screen.
                    footer()
                }
            }
        } else {
            // weight(1f) gives the lazy list a bounded height inside the Column, taking the space
            // left under the chips so that it can scroll.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Each card's callbacks capture that card's order.id. A button on one card
                // therefore reports its own order to the hoisted handlers, and the in-progress ids
                // are matched against order.id to pick the card that shows a spinner.
                items(filteredOrders) { order ->
                    OrderCard(
                        order = order,
                        actionInProgress = actionInProgress,
                        upgradingOrderId = upgradingOrderId,
                        renewingOrderId = renewingOrderId,
                        onCancel = { onCancelOrder(order.id) },
                        onShowUpgrade = { onShowUpgradeDialog(order.id) },
                        onRenew = { onRenewOrder(order.id) },
                        isReviewed = order.id in reviewedOrderIds,
                        isSubmittingReview = submittingReviewForOrderId == order.id,
                        onLeaveReview = { onShowReviewDialog(order.id) }
                    )
                }
                // Footer placed after the orders so it appears at scroll end.
                item {
                    // The footer is the last lazy item, so it is composed only when the user
                    // scrolls to the end of the list.
                    footer()
                }
            }
        }
    }
}

// Draws one order's block with its status chip, billing, total, expiry,
// action buttons and the review prompt for completed orders.
@Composable
fun OrderCard(
    order: Order,
    actionInProgress: Boolean,
    upgradingOrderId: String? = null,
    renewingOrderId: String? = null,
    onCancel: () -> Unit,
    onShowUpgrade: () -> Unit = {},
    onRenew: () -> Unit = {},
    isReviewed: Boolean = false,
    isSubmittingReview: Boolean = false,
    onLeaveReview: () -> Unit = {},
) {
    // Because this when is used as an expression, it must cover every OrderStatus, and a new
    // status will not compile until it is given a label here and a colour below.
    val statusText = when (order.status) {
        OrderStatus.ACTIVE          -> stringResource(R.string.cabinet_order_active)
        OrderStatus.PENDING         -> stringResource(R.string.cabinet_order_pending)
        OrderStatus.PENDING_ADMISSION -> stringResource(R.string.cabinet_order_pending_admission)
        OrderStatus.PAUSED          -> stringResource(R.string.cabinet_order_paused)
        OrderStatus.GRACE           -> stringResource(R.string.cabinet_order_grace)
        OrderStatus.CANCELLED       -> stringResource(R.string.cabinet_order_cancelled)
        OrderStatus.COMPLETED       -> stringResource(R.string.cabinet_order_completed)
    }
    PNRedesignBlock(
        modifier = Modifier.fillMaxWidth(),
        strokeBrush = LocalPNRedesignStrokes.current.basic,
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Only the first eight characters of the id are shown. A shorter id is shown
                // whole, since take never pads.
                Text(
                    text = stringResource(R.string.cabinet_order_number, order.id.take(8)),
                    fontWeight = FontWeight.Bold,
                    style = com.raldenor.core.designsystem.theme.PNRedesignTypography.blockName,
                )
                // The chip is disabled and its click does nothing, so it serves only as a coloured
                // status label. PENDING, PENDING_ADMISSION and GRACE share the warning tint at 20
                // percent alpha.
                AssistChip(
                    onClick = {},
                    label = { Text(statusText, style = MaterialTheme.typography.labelSmall) },
                    enabled = false,
                    colors = AssistChipDefaults.assistChipColors(
                        containerColor = when (order.status) {
                            OrderStatus.ACTIVE          -> PNSemanticTheme.colors.success.copy(alpha = 0.2f)
                            OrderStatus.PENDING         -> PNSemanticTheme.colors.warning.copy(alpha = 0.2f)
                            OrderStatus.PENDING_ADMISSION -> PNSemanticTheme.colors.warning.copy(alpha = 0.2f)
                            OrderStatus.PAUSED          -> PNSemanticTheme.colors.borderDefault.copy(alpha = 0.2f)
                            OrderStatus.GRACE           -> PNSemanticTheme.colors.warning.copy(alpha = 0.2f)
                            OrderStatus.CANCELLED       -> PNSemanticTheme.colors.error.copy(alpha = 0.2f)
                            OrderStatus.COMPLETED       -> PNSemanticTheme.colors.accent.copy(alpha = 0.2f)
                        },
                    ),
                )
            }
            Spacer(Modifier.height(8.dp))
            // Every BillingType needs a string here, because the when feeds a single
            // stringResource call that fills the billing line's placeholder.
            val billingRes = when (order.billingType) {
                BillingType.SUBSCRIPTION_MONTH -> R.string.billing_subscription_month
                BillingType.SUBSCRIPTION_WEEK  -> R.string.billing_subscription_week
                BillingType.PAY_AS_YOU_GO      -> R.string.billing_payg
            }
            Text(text = stringResource(R.string.cabinet_order_billing, stringResource(billingRes)))
            // The total is rounded to two decimals with HALF_UP before formatting, so 12.345 is
            // shown as 12.35 and 10 as 10.00.
            Text(text = stringResource(R.string.cabinet_order_total, order.totalCost.setScale(2, RoundingMode.HALF_UP).toString()))
            // The expiry line appears only when expiresAt is non-null. It keeps the first ten
            // characters of the value's string form, which for an ISO-8601 timestamp is the
            // year-month-day part.
            order.expiresAt?.let { expiresAt ->
                Text(
                    text = stringResource(R.string.cabinet_order_expires, expiresAt.toString().take(10)),
                    style = com.raldenor.core.designsystem.theme.PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
            }
            // The action row and its spacer are omitted entirely when the order allows none of
            // cancel, upgrade or renew, so cards without actions stay compact.
            if (order.canCancel || order.canUpgrade || order.canRenew) {
                Spacer(Modifier.height(12.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // All three action buttons share one enable rule. Any action in progress, or
                    // any upgrade or renewal running for any order, disables them on every card,
                    // while the spinner appears only on the card whose id matches.
                    if (order.canUpgrade) {
                        PNRedesignButton(
                            text = stringResource(R.string.cabinet_upgrade_button),
                            onClick = onShowUpgrade,
                            variant = PNRedesignButtonVariant.Secondary,
                            size = PNRedesignButtonSize.Sm,
                            enabled = !actionInProgress && upgradingOrderId == null && renewingOrderId == null,
                            isLoading = upgradingOrderId == order.id,
                        )
                    }
                    // Renew follows the same rule as upgrade. A renewal running for one order
                    // disables renew, upgrade and cancel everywhere, and only the renewing card
                    // shows the loading state.
                    if (order.canRenew) {
                        PNRedesignButton(
                            text = stringResource(R.string.cabinet_renew_button),
                            onClick = onRenew,
                            variant = PNRedesignButtonVariant.Secondary,
                            size = PNRedesignButtonSize.Sm,
                            enabled = !actionInProgress && upgradingOrderId == null && renewingOrderId == null,
                            isLoading = renewingOrderId == order.id,
                        )
                    }
                    // Cancel has no loading state of its own. While a cancellation runs it is only
                    // disabled, and only if the caller raises actionInProgress.
                    if (order.canCancel) {
                        PNRedesignButton(
                            text = stringResource(R.string.cabinet_cancel_order_button),
                            onClick = onCancel,
                            variant = PNRedesignButtonVariant.Danger,
                            size = PNRedesignButtonSize.Sm,
                            enabled = !actionInProgress && upgradingOrderId == null && renewingOrderId == null,
                        )
                    }
                }
            }
            // The review area exists only for COMPLETED orders. A reviewed order gets a static
            // confirmation line, and any other completed order gets the button.
            if (order.status == OrderStatus.COMPLETED) {
                Spacer(Modifier.height(8.dp))
                if (isReviewed) {
                    Text(
                        text = "★ " + stringResource(R.string.cabinet_review_submitted),
                        style = com.raldenor.core.designsystem.theme.PNRedesignTypography.hint,
                        color = PNSemanticTheme.colors.success,
                    )
                } else {
                    // Unlike the action buttons, the review button ignores the upgrade and renew
                    // ids. It is blocked only by actionInProgress or by a review already being
                    // submitted for this same order.
                    PNRedesignButton(
                        text = stringResource(R.string.cabinet_leave_review_button),
                        onClick = onLeaveReview,
                        variant = PNRedesignButtonVariant.Secondary,
                        size = PNRedesignButtonSize.Sm,
                        enabled = !actionInProgress && !isSubmittingReview,
                        isLoading = isSubmittingReview,
                    )
                }
            }
        }
    }
}

// Upgrade confirmation dialog: confirm and cancel buttons, a title, and body text with the order number.
// Dismissal is blocked while the upgrade is running.
@Composable
fun UpgradeOrderDialog(
    order: Order?,
    orderId: String,
    isUpgrading: Boolean,
    onConfirm: (String, String) -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = { if (!isUpgrading) onDismiss() },
        containerColor = PNSemanticTheme.colors.surface,
        title = { Text(stringResource(R.string.cabinet_upgrade_button)) },
        text = {
            Column {
                Text(
                    stringResource(R.string.cabinet_upgrade_confirm_message),
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.hint,
                )
                // The order-number line needs both a matching order and a non-null plan on it, yet
                // the number is taken from orderId. When the order is missing, only the generic
                // confirmation message is shown.
                if (order?.plan != null) {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        stringResource(R.string.cabinet_order_number, orderId.take(8)),
                        color = PNSemanticTheme.colors.textMuted,
                        style = PNRedesignTypography.hint,
                    )
                }
            }
        },
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.cabinet_upgrade_button),
                onClick = { onConfirm(orderId, order?.planId ?: "") },
                size = PNRedesignButtonSize.Sm,
                enabled = !isUpgrading,
                isLoading = isUpgrading,
            )
        },
        dismissButton = {
            PNRedesignButton(
                text = stringResource(R.string.cabinet_deploy_cancel),
                onClick = onDismiss,
                variant = PNRedesignButtonVariant.Secondary,
                size = PNRedesignButtonSize.Sm,
                enabled = !isUpgrading,
            )
        },
    )
}

// Review dialog: star rating, comment and anonymous toggle, with the submit and cancel buttons.
@Composable
fun CreateReviewDialog(
    orderId: String,
    isSubmitting: Boolean,
    onSubmit: (String, Int, String, Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // The rating starts at zero, which means no star is chosen. Zero keeps the submit button
    // disabled until a star is tapped.
    var selectedRating by remember { mutableIntStateOf(0) }
    var comment by remember { mutableStateOf("") }
    var isAnonymous by remember { mutableStateOf(false) }

    val colors = PNSemanticTheme.colors

    AlertDialog(
        onDismissRequest = { if (!isSubmitting) onDismiss() },
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.cabinet_review_submit_button),
                onClick = {
                    if (selectedRating > 0) {
                        // The comment is trimmed before it is passed up, and an empty comment is
                        // accepted. The rating check repeats the button's enable rule, so a click
                        // can never submit a zero rating.
                        onSubmit(orderId, selectedRating, comment.trim(), isAnonymous)
                    }
                },
                enabled = selectedRating > 0 && !isSubmitting,
                loading = isSubmitting,
                size = PNRedesignButtonSize.Sm,
            )
        },
        dismissButton = {
            PNRedesignButton(
                text = stringResource(R.string.cabinet_deploy_cancel),
                onClick = { if (!isSubmitting) onDismiss() },
                variant = PNRedesignButtonVariant.Secondary,
                size = PNRedesignButtonSize.Sm,
                enabled = !isSubmitting,
            )
        },
        title = { Text(stringResource(R.string.cabinet_review_dialog_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The label sits above the star row; the rating, comment and checkbox are stacked
                // 12 dp apart.
                Text(
                    text = stringResource(R.string.cabinet_review_rating_label),
                    color = colors.textSecondary,
                    style = PNRedesignTypography.hint,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each star is filled when its index is at or below the rating. With a rating
                    // of 3, stars 1 to 3 show the filled glyph in the accent colour and 4 and 5
                    // show the outline in the muted colour. Tapping star 2 then lowers the rating
                    // to 2, but no tap can return it to zero.
                    for (star in 1..5) {
                        val char = if (star <= selectedRating) "\u2605" else "\u2606"
                        val color = if (star <= selectedRating) colors.accent else colors.textMuted
                        Text(
                            text = char,
                            color = color,
                            style = PNRedesignTypography.sectionTitle,
                            modifier = Modifier.clickable(
                                enabled = !isSubmitting,
                                onClick = { selectedRating = star },
                            ),
                        )
                    }
                }
                // The field is disabled during submission, together with the stars and the
                // checkbox, so the values being sent cannot change mid-request. maxLines limits
                // only the visible height, not the length.
                OutlinedTextField(
                    value = comment,
                    onValueChange = { value ->
                        if (value.length <= 500) {
                            // An edit is accepted only when the whole new text is at most 500
                            // characters. A paste that would take 490 characters to 510 is
                            // rejected outright, not cut short, and the text stays at 490.
                            comment = value
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = {
                        Text(stringResource(R.string.cabinet_review_comment_placeholder))
                    },
                    maxLines = 4,
                    enabled = !isSubmitting,
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Only the checkbox toggles anonymity. The label beside it has no click
                    // handler, so tapping the text does nothing.
                    Checkbox(
                        checked = isAnonymous,
                        onCheckedChange = { isAnonymous = it },
                        enabled = !isSubmitting,
                    )
                    // The label shares the row's vertical centring with the checkbox so the two
                    // line up at any font size.
                    Text(
                        text = stringResource(R.string.cabinet_review_anonymous),
                        color = colors.textSecondary,
                        style = PNRedesignTypography.hint,
                    )
                }
            }
        },
        containerColor = colors.surface,
    )
}

// Private helpers that read and write the state holders used by the review dialog's rating, comment and
// anonymity fields.

private var MutableIntState.selectedRating: Int
    get() = intValue
    set(value) { intValue = value }

private var MutableState<String>.comment: String
    get() = value
    set(newValue) { value = newValue }

private var MutableState<Boolean>.isAnonymous: Boolean
    get() = value
    set(newValue) { value = newValue }
