/*
 * Renders two dashboard UI pieces in Compose: a compact card of status hints built from
 * HomeContextExtrasState, and a dialog asking whether to continue over mobile data. The card
 * checks its flags and optional strings and emits nothing when all are empty. Otherwise it stacks,
 * in a fixed order, a status line, a wallet line, a rewards line and up to two attention lines.
 * The dialog holds no state of its own and only forwards its button clicks and its dismissal to
 * the caller's callbacks, so the caller decides whether it stays on screen.
 */
package com.raldenor.feature.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccessTime
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Stars
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.feature.dashboard.data.HomeContextExtrasState

/**
 * Home-layer context card.
 * Displays lightweight status hints (wallet, rewards, staleness, attention items).
 */
@Composable
fun HomeContextExtrasCard(
    extras: HomeContextExtrasState,
    modifier: Modifier = Modifier,
) {
    // The palette comes from a composition local, so the card takes whatever colors an ancestor
    // provides.
    val colors = LocalPNRedesignColors.current

    // Only show card if there's something meaningful to display
    if (extras.walletHint == null && extras.rewardsHint == null &&
        extras.attentionItems.isEmpty() && !extras.isStale && !extras.isOffline
    ) return

    // The child order below is the display order, and spacedBy puts the gap only between rows that
    // are actually emitted, so absent hints leave no empty space.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = PNRedesignSpacing.gapMedium, vertical = PNRedesignSpacing.gapXSmall),
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
        horizontalAlignment = Alignment.Start,
    ) {
        // Offline / stale indicator (single line, no section title)
        if (extras.isStale || extras.isOffline) {
            // Offline wins over stale: with isOffline and isStale both true, the offline message
            // and the WifiOff icon are shown, and the stale message appears only when isOffline is
            // false.
            val msg = if (extras.isOffline) stringResource(R.string.dashboard_offline_message)
                else stringResource(R.string.dashboard_stale_message)
            Row(
                horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon and the text share the error color at 70% alpha, which sets this line
                // apart from the hint rows that use textNote.
                Icon(
                    if (extras.isOffline) Icons.Outlined.WifiOff else Icons.Outlined.AccessTime,
                    contentDescription = "Dashboard",
                    modifier = Modifier.size(14.dp),
                    tint = colors.error.copy(alpha = 0.70f),
                )
                Text(
                    msg,
                    style = PNRedesignTypography.hint,
                    color = colors.error.copy(alpha = 0.70f),
                )
            }
        }

        // Wallet hint
        extras.walletHint?.let { hint ->
            Row(
                modifier            = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                verticalAlignment   = Alignment.CenterVertically,
            ) { Icon(
                    imageVector        = Icons.Outlined.AccountBalanceWallet,
                    contentDescription = "Dashboard",
                    modifier           = Modifier.size(14.dp),
                    tint               = colors.primaryCyan,
                )
                // weight(1f) is the RowScope modifier that lets the text fill the width left after
                // the 14dp icon and gap. Together with maxLines = 1 and Ellipsis, a long wallet
                // hint is cut off with an ellipsis instead of wrapping onto more lines.
                Text(
                    text     = hint,
                    style    = PNRedesignTypography.hint,
                    color    = colors.textNote,
                    modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }

        // Rewards hint
        extras.rewardsHint?.let { hint ->
            Row(
                modifier            = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                verticalAlignment   = Alignment.CenterVertically,
            ) { Icon(
                    imageVector        = Icons.Outlined.Stars,
                    contentDescription = "Dashboard",
                    modifier           = Modifier.size(14.dp),
                    tint               = colors.primaryCyan,
                )
                // Laid out the same way as the wallet row, but with the Stars icon; a null
                // rewardsHint emits no row at all.
                Text(
                    text     = hint,
                    style    = PNRedesignTypography.hint,
                    color    = colors.textNote,
                    modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }

        // Attention items
        extras.attentionItems.take(2).forEach { item ->
            Row(
                modifier            = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                verticalAlignment   = Alignment.CenterVertically,
            ) { Icon(
                    imageVector        = Icons.Outlined.Info,
                    contentDescription = "Dashboard",
                    modifier           = Modifier.size(14.dp),
                    tint               = colors.textNote,
                )
                // Because of take(2), a list of five attention items shows only the first two and
                // drops the rest, and an empty list adds no rows, though the card may still show
                // if any other field is set.
                Text(
                    text     = item,
                    style    = PNRedesignTypography.hint,
                    color    = colors.textNote,
                    modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Mobile data consent dialog — shown when WiFi is not available.
 * User chooses to continue via mobile data or not.
 */
@Composable
fun MobileConsentDialog(
    mbLeft: Int,
    onAllow: () -> Unit,
    onDeny:  () -> Unit,
) {
    // The dialog reads the same palette source as the card, so both follow the theme in effect
    // where they are placed.
    val colors = LocalPNRedesignColors.current
    // onDismissRequest is wired to onDeny, so back or a tap outside counts as refusing mobile
    // data. The body text adds the remaining-quota line only when mbLeft is positive: mbLeft = 120
    // shows 120 MB left, while 0 or a negative value shows just the question.
    AlertDialog(
        onDismissRequest = onDeny,
        confirmButton = {
            TextButton(onClick = onAllow) {
                // The confirm button only calls onAllow; the caller must stop showing the dialog
                // itself.
                Text("Продолжить", style = PNRedesignTypography.label, color = colors.primaryCyan)
            }
        },
        dismissButton = {
            TextButton(onClick = onDeny) {
                // This button calls the same onDeny as an outside dismissal, so the caller cannot
                // tell the two apart.
                Text("Остаться offline", style = PNRedesignTypography.label, color = colors.textNote)
            }
        },
        title = {
            Text("WiFi недоступен", style = PNRedesignTypography.sectionTitle, color = colors.textPrimary)
        },
        text = {
            val quotaText = if (mbLeft > 0)
                "Продолжить работу через мобильные данные?\nОсталось: $mbLeft МБ из дневного лимита."
            else
                "Продолжить работу через мобильные данные?"
            Text(
                text  = quotaText,
                style = PNRedesignTypography.infoNote,
                color = colors.textNote,
            )
        },
        containerColor = colors.blockFill,
    )
}
