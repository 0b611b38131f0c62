/*
 * Renders the customer cabinet's billing tab as one padded column with three parts: a header row
 * pairing the balance label with five small action buttons, the balance figure below it, and a
 * three-part strip of spending and order statistics. The composable keeps no state and only reads
 * its parameters. It does no formatting of its own: the money values come as ready-made strings
 * from BillingInfo. Each button passes its click straight to the matching callback, so the caller
 * decides what each action does.
 */
package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.domain.marketplace.model.BillingInfo

/**
 * Each callback is passed through unchanged as a button's onClick, and nothing here calls them.
 */
@Composable
internal fun BillingTabContent(
    billing: BillingInfo,
    onNavigateToBuyPnode: () -> Unit,
    onNavigateToTransfer: () -> Unit,
    onNavigateToSwap: () -> Unit,
    onNavigateToTopUp: () -> Unit,
    onNavigateToTransferHistory: () -> Unit,
) {
    Column(modifier = Modifier.padding(16.dp)) {
        // SpaceBetween pushes the label to the start and the button group to the end.
        // CenterVertically centres the label against the button group's height.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(stringResource(R.string.cabinet_balance_label), style = PNRedesignTypography.blockName)
            // The buttons sit 8dp apart and are top-aligned within their own row. The outer row
            // then centres this whole group against the label.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Only the buy button uses the Primary3D variant. The other four use Secondary,
                // and all five share the Sm size.
                PNRedesignButton(
                    text = stringResource(R.string.wallet_buy_pnode_cta),
                    onClick = onNavigateToBuyPnode,
                    variant = PNRedesignButtonVariant.Primary3D,
                    size = PNRedesignButtonSize.Sm,
                )
                PNRedesignButton(
                    text = stringResource(R.string.cabinet_transfer_button),
                    onClick = onNavigateToTransfer,
                    variant = PNRedesignButtonVariant.Secondary,
                    size = PNRedesignButtonSize.Sm,
                )
                PNRedesignButton(
                    text = stringResource(R.string.swap_title),
                    onClick = onNavigateToSwap,
                    variant = PNRedesignButtonVariant.Secondary,
                    size = PNRedesignButtonSize.Sm,
                )
                PNRedesignButton(
                    text = stringResource(R.string.cabinet_top_up_button),
                    onClick = onNavigateToTopUp,
                    variant = PNRedesignButtonVariant.Secondary,
                    size = PNRedesignButtonSize.Sm,
                )
                PNRedesignButton(
                    text = stringResource(R.string.cabinet_transfer_history_button),
                    onClick = onNavigateToTransferHistory,
                    variant = PNRedesignButtonVariant.Secondary,
                    size = PNRedesignButtonSize.Sm,
                )
            }
        }
        // The balance string is shown exactly as BillingInfo provides it, in bold number
        // typography.
        Text(
            billing.formattedBalance,
            style = PNRedesignTypography.number,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(16.dp))
        // Top alignment keeps the three label lines level with each other, even when the value
        // texts below them differ in height.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // Each of the three columns has weight 1f, so each gets one third of the row width.
            // This column keeps the default start alignment, the next is centred and the last is
            // end-aligned, so the figures sit at the left edge, middle and right edge.
            Column(modifier = Modifier.weight(1f)) {
                // Each label is limited to one line with an ellipsis, so a long string cannot wrap
                // and push its value lower than the others.
                Text(
                    stringResource(R.string.cabinet_total_spent_label),
                    style = PNRedesignTypography.hint,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(4.dp))
                Text(billing.formattedTotalSpent, fontWeight = FontWeight.Medium)
            }

            // Centred horizontally, so this middle third's label and value line up around the
            // row's midpoint.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    stringResource(R.string.cabinet_this_month_label),
                    style = PNRedesignTypography.hint,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(4.dp))
                Text(billing.formattedMonthlySpending, fontWeight = FontWeight.Medium)
            }

            // End alignment places this last third's label and value flush with the row's right
            // edge.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.End,
            ) {
                Text(
                    stringResource(R.string.cabinet_active_orders_label),
                    style = PNRedesignTypography.hint,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(4.dp))
                // activeOrders is turned into text with toString here, unlike the money fields,
                // which arrive already formatted.
                Text(billing.activeOrders.toString(), fontWeight = FontWeight.Medium)
            }
        }
    }
}
