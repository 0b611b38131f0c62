/*
 * Draws one wallet transaction as a full-width card: a tinted direction icon, a localized type
 * label and a local timestamp on the left, and the colored amount with an optional status line on
 * the right. Most colors come from the caller; only the pending color is read from the semantic
 * theme. The isIncoming flag picks positiveColor or negativeColor for the icon background, the
 * icon tint and the amount together. The private label helper reads string resources, so it can
 * only run inside composition.
 */
package com.raldenor.feature.profile.walletdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.profile.R
import com.raldenor.feature.profile.TokenTransaction
import com.raldenor.feature.profile.TransactionStatus
import com.raldenor.feature.profile.TransactionType
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@Composable
internal fun TransactionRow(
    transaction: TokenTransaction,
    _isDarkTheme: Boolean,
    textPrimary: Color,
    textSecondary: Color,
    positiveColor: Color,
    negativeColor: Color,
    _onOpenExplorer: () -> Unit
) {
    // Read here so the pending branch can use the theme's warning color, which the caller does not
    // pass in.
    val colors = PNSemanticTheme.colors
    // Built again on each recomposition. The pattern prints a zero-padded day and month and
    // 24-hour time, with no year. withZone lets the formatter print values that carry no zone of
    // their own, such as an Instant, shown in the device's current zone.
    val formatter = DateTimeFormatter.ofPattern("dd.MM HH:mm").withZone(ZoneId.systemDefault())

    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Left side: Icon + Type
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Transaction type icon
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .background(
                            color = if (transaction.isIncoming)
                                positiveColor.copy(alpha = 0.15f)
                            else
                                negativeColor.copy(alpha = 0.15f),
                            shape = RoundedCornerShape(10.dp)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The arrow points down for incoming and up for outgoing. Its tint is the
                    // full-strength version of the color the box behind it shows at 15% alpha, so
                    // icon and background always match.
                    Icon(
                        imageVector = if (transaction.isIncoming)
                            Icons.Default.ArrowDownward
                        else
                            Icons.Default.ArrowUpward,
                        contentDescription = "Transaction",
                        modifier = Modifier.size(20.dp),
                        tint = if (transaction.isIncoming) positiveColor else negativeColor
                    )
                }

                // The type label sits above the timestamp; both come from the same transaction, so
                // the pair always describes one entry.
                Column {
                    Text(
                        text = getTransactionTypeLabel(transaction.type),
                        color = textPrimary,
                        style = PNRedesignTypography.infoNote.copy(fontWeight = FontWeight.Medium)
                    )
                    Text(
                        text = formatter.format(transaction.timestamp),
                        color = textSecondary,
                        style = PNRedesignTypography.hint
                    )
                }
            }

            // Right side: Amount + Status
            Column(horizontalAlignment = Alignment.End) {
                // The sign and precision come from getFormattedAmount. The tnum and lnum font
                // features request tabular, lining digits, so amounts line up in a column across
                // rows.
                Text(
                    text = transaction.getFormattedAmount(),
                    color = if (transaction.isIncoming) positiveColor else negativeColor,
                    style = PNRedesignTypography.blockName.copy(
                        fontWeight = FontWeight.Bold,
                        fontFamily = PNFonts.ui,
                        fontFeatureSettings = "tnum, lnum"
                    )
                )

                // Status badge (if pending or failed)
                when (transaction.status) {
                    // Only this branch and the FAILED one add a second line under the amount; any
                    // other status leaves the amount alone.
                    TransactionStatus.PENDING -> {
                        Text(
                            text = stringResource(R.string.wallet_tx_pending),
                            color = colors.warning,
                            style = PNRedesignTypography.hint
                        )
                    }

                    // Reuses negativeColor, so a failed entry's status line is the same color as
                    // an outgoing amount.
                    TransactionStatus.FAILED -> {
                        Text(
                            text = stringResource(R.string.wallet_tx_failed),
                            color = negativeColor,
                            style = PNRedesignTypography.hint
                        )
                    }

                    else -> {
                        // No additional indicator for other statuses
                    }
                }
            }
        }
    }
}

@Composable
private fun getTransactionTypeLabel(type: TransactionType): String {
    return when (type) {
        TransactionType.MINING_REWARD -> stringResource(R.string.wallet_tx_mining_reward)
        TransactionType.WITHDRAWAL -> stringResource(R.string.wallet_tx_withdrawal)
        TransactionType.REFERRAL_BONUS -> stringResource(R.string.wallet_tx_referral_bonus)
        TransactionType.STAKING_REWARD -> stringResource(R.string.wallet_tx_staking_reward)
        TransactionType.DAILY_BONUS -> stringResource(R.string.wallet_tx_daily_bonus)
        TransactionType.DEPOSIT -> stringResource(R.string.wallet_tx_deposit)
        TransactionType.TRANSFER_IN -> stringResource(R.string.wallet_tx_transfer_in)
        TransactionType.TRANSFER_OUT -> stringResource(R.string.wallet_tx_transfer_out)
    }
}
