/*
 * Renders the admin screen's push-notification history from an AdminState snapshot and sends
 * refresh requests back as AdminIntent values; it holds no state of its own. PushHistoryTab picks
 * what to show from two state fields: pushHistoryLoading, then whether pushHistory is empty. It
 * hands each history entry to PushCard, which lays out title, status, body, targeting counts and a
 * timestamp. Loading only changes when the caller feeds in a new state after handling
 * LoadPushHistory.
 */
package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.admin.AdminIntent
import com.raldenor.feature.admin.AdminState
import com.raldenor.feature.admin.PushHistoryItem
import com.raldenor.feature.admin.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Header row with a count and refresh button, then exactly one of three bodies: spinner, empty
 * note, or the scrolling list.
 */
@Composable
internal fun PushHistoryTab(
    state: AdminState,
    onIntent: (AdminIntent) -> Unit,
) {
    val p = LocalPNRedesignColors.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The entry count is passed to the string resource as a String, so the format
            // placeholder must accept text rather than a number.
            Text(
                text = stringResource(R.string.admin_push_title, state.pushHistory.size.toString()),
                style = PNRedesignTypography.blockName,
                color = p.primaryCyan,
            )
            // Disabled while loading so repeated taps cannot queue more LoadPushHistory intents
            // until the state reports loading finished.
            IconButton(
                onClick = { onIntent(AdminIntent.LoadPushHistory) },
                enabled = !state.pushHistoryLoading,
            ) { Icon(Icons.Default.Refresh, contentDescription = null) }
        }
        Spacer(Modifier.height(12.dp))
        // Loading is checked first, so a refresh hides an already loaded list behind the indicator
        // instead of showing both.
        if (state.pushHistoryLoading) {
            PNLoadingIndicator(style = LoadingStyle.PulseGlow)
        } else if (state.pushHistory.isEmpty()) {
            Text(
                text = stringResource(R.string.admin_push_empty),
                style = PNRedesignTypography.infoNote,
                color = PNSemanticTheme.colors.textSecondary,
            )
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Keying by id keeps item state tied to the push across reloads; ids must be
                // unique within the list because LazyColumn rejects duplicate keys.
                items(state.pushHistory, key = { it.id }) { push ->
                    PushCard(push)
                }
            }
        }
    }
}

/**
 * One history entry as a card; all values are displayed as received, and only status affects
 * styling.
 */
@Composable
private fun PushCard(push: PushHistoryItem) {
    val p = LocalPNRedesignColors.current
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) gives the title whatever width the status text leaves, so a long
                // title is cut with an ellipsis and never pushes the status off the row.
                Text(
                    text = push.title,
                    style = PNRedesignTypography.blockName,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Matching is case-insensitive: "FAILED" gets the error color, "Sent" or
                // "delivered" get cyan, and any other value such as "queued" falls back to
                // secondary text. The label itself keeps its original casing.
                val statusColor = when (push.status.lowercase()) {
                    "failed" -> PNSemanticTheme.colors.error
                    "delivered", "sent" -> p.primaryCyan
                    else -> PNSemanticTheme.colors.textSecondary
                }
                Text(
                    text = push.status,
                    style = PNRedesignTypography.hint.copy(fontFamily = PNFonts.mono),
                    color = statusColor,
                )
            }
            // Body is capped at two lines so cards keep a similar height in the list.
            Text(
                text = push.body,
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.textSecondary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = stringResource(R.string.admin_push_target, push.targetType, push.targetCount),
                    style = PNRedesignTypography.hint,
                    color = p.primaryCyan,
                )
                Text(
                    text = stringResource(R.string.admin_push_sent, push.sentCount),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = stringResource(
                        R.string.admin_push_delivered_opened,
                        push.deliveredCount,
                        push.openedCount,
                    ),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
                // sentAt is treated as epoch milliseconds; when it is null the card shows
                // createdAt instead, so unsent pushes still get a time. Both use month-day and
                // 24-hour time without a year, in US locale and the device's default time zone.
                Text(
                    text = push.sentAt?.let {
                        SimpleDateFormat("MM-dd HH:mm", Locale.US).format(Date(it))
                    } ?: SimpleDateFormat("MM-dd HH:mm", Locale.US).format(Date(push.createdAt)),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
            }
        }
    }
}
