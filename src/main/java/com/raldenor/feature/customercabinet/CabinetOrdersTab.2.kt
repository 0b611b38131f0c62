package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.marketplace.model.BillingType
import com.raldenor.domain.marketplace.model.Order
import com.raldenor.domain.marketplace.model.OrderStatus

import java.math.RoundingMode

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
    // The when has no else branch, so a new OrderStatus will not compile until it gets a label
    // here and a chip colour below.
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
        strokeWidth = LocalPNRedesignStrokes.current.basic,
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = stringResource(R.string.cabinet_order_number, order.id.take(8)),
                    fontWeight = FontWeight.Bold,
                    style = com.raldenor.core.designsystem.theme.PNRedesignTypography.blockName,
                )
                // The chip only shows the status: it is disabled and its click does nothing.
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
            // The when must cover every BillingType, so adding a billing type requires a string
            // here.
            val billingRes = when (order.billingType) {
                BillingType.SUBSCRIPTION_MONTH -> R.string.billing_subscription_month
                BillingType.SUBSCRIPTION_WEEK  -> R.string.billing_subscription_week
                BillingType.PAY_AS_YOU_GO      -> R.string.billing_payg
            }
            Text(text = stringResource(R.string.cabinet_order_billing, stringResource(billingRes)))
            // Rounds the total to two decimals, half up, so 12.345 becomes "12.35" and 5 becomes
            // "5.00".
            Text(text = stringResource(R.string.cabinet_order_total, order.totalCost.setScale(2, RoundingMode.HALF_UP).toString()))
            // The expiry line is left out when expiresAt is null. Otherwise only the first ten
            // characters of its string form are shown, which is the yyyy-MM-dd part of an
            // ISO-style timestamp.
            order.expiresAt?.let { expiresAt ->
                Text(
                    text = stringResource(R.string.cabinet_order_expires, expiresAt.toString().take(10)),
                    style = com.raldenor.core.designsystem.theme.PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
            }
            // The spacer and button row appear only when at least one action is allowed, so a card
            // with no actions has no empty gap.
            if (order.canCancel || order.canUpgrade || order.canRenew) {
                Spacer(Modifier.height(12.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // upgradingOrderId and renewingOrderId are not tied to this card. Any upgrade
                    // or renew in flight disables upgrade, renew and cancel on every card, while
                    // the spinner shows only on the card whose id matches.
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
                    // Cancel has no loading state. It is only disabled while another action runs.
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
            // The review area depends only on COMPLETED status, not on the canX flags. Once
            // isReviewed is true, the button is replaced by a confirmation line.
            if (order.status == OrderStatus.COMPLETED) {
                Spacer(Modifier.height(8.dp))
                if (isReviewed) {
                    Text(
                        text = "★ " + stringResource(R.string.cabinet_review_submitted),
                        style = com.raldenor.core.designsystem.theme.PNRedesignTypography.hint,
                        color = PNSemanticTheme.colors.success,
                    )
                } else {
                    // This button is blocked by actionInProgress and by its own submission, but
                    // not by a running upgrade or renew.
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
