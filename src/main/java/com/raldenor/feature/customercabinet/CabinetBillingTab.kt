/*
 * Builds the billing tab as one scrolling lazy list: an optional summary block, a history heading,
 * then either an empty-state line or one row per transaction, and finally a caller-supplied
 * footer. BillingTab only hands its navigation callbacks on to BillingTabContent and draws each
 * row with TransactionItem. All data comes in through parameters, so the tab holds no state of its
 * own.
 */
package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.marketplace.model.BillingInfo
import com.raldenor.domain.marketplace.model.Transaction

/**
 * Every navigation callback defaults to an empty lambda, so a caller can leave any of them out and
 * invoking it then does nothing.
 */
@Composable
fun BillingTab(
    billingInfo: BillingInfo?,
    transactions: List<Transaction>,
    onNavigateToTopUp: () -> Unit = {},
    onNavigateToTransfer: () -> Unit = {},
    onNavigateToSwap: () -> Unit = {},
    onNavigateToBuyPnode: () -> Unit = {},
    onNavigateToTransferHistory: () -> Unit = {},
    footer: @Composable () -> Unit = {},
) {
    LazyColumn(
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A null billingInfo drops the summary item entirely, so the list then starts at the
        // heading.
        billingInfo?.let { info ->
            item { BillingTabContent(info, onNavigateToBuyPnode, onNavigateToTransfer, onNavigateToSwap, onNavigateToTopUp, onNavigateToTransferHistory) }
        }

        item {
            Text(
                text = "Transaction History",
                style = PNRedesignTypography.infoNote,
                fontWeight = FontWeight.SemiBold,
            )
        }

        // When the list is empty, a single placeholder item takes the place of the rows, so the
        // heading is still followed by something.
        if (transactions.isEmpty()) {
            item {
                Text(
                    text = "No transactions yet",
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.hint,
                )
            }
        } else {
            // One lazy item is created per transaction, in the list's own order.
            items(
                items = transactions,
            ) { tx -> TransactionItem(tx) }
        }

        // The footer is always the last item, after either the rows or the placeholder, and it
        // scrolls with them.
        item { footer() }
    }
}

@Composable
fun TransactionItem(transaction: Transaction) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column {
            // Only the first character is uppercased, so "deposit" becomes "Deposit", the rest is
            // kept as given, and an empty value gives an empty label.
            Text(
                text = transaction.type.value.replaceFirstChar { it.uppercase() },
                style = PNRedesignTypography.infoNote,
                fontWeight = FontWeight.Medium,
            )
            // The second line is drawn only when a description is present.
            transaction.description?.let {
                Text(
                    text = it,
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
            }
        }
        // The amount is shown exactly as preformatted, and its color depends on isPositive alone:
        // accent when true, the error color otherwise.
        Text(
            text = transaction.formattedAmount,
            style = PNRedesignTypography.infoNote,
            fontWeight = FontWeight.Bold,
            color = if (transaction.isPositive) PNSemanticTheme.colors.accent
                   else PNSemanticTheme.colors.error,
        )
    }
}
