/*
 * Renders a card that summarizes a redacted network journal snapshot. It shows a header with a
 * status label and color, a fixed disclaimer and a scrollable row of filter chips. Below those it
 * shows either one state line or up to three matching events, then an optional finance-gate notice
 * and up to two degraded reasons. The only local state is the selected filter id, which decides
 * both which chip is selected and which events are kept. Snapshot-level and event-level status
 * strings go through the same journalStatusLabel and journalStatusColor mappings, so the header
 * and the rows share one vocabulary. A null snapshot is treated as loading.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.AccountTree
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Each non-All id is compared for exact string equality with an event's eventFamily, so a family
 * spelled differently never matches any chip. The All entry's id is the sentinel that turns
 * filtering off.
 */
private val journalFilters = listOf(
    NetworkJournalFilter.All,
    NetworkJournalFilter("compute_task", "Compute"),
    NetworkJournalFilter("pnode_accrual", "PNODE"),
    NetworkJournalFilter("withdrawal", "Withdrawals"),
    NetworkJournalFilter("referral_reward", "Referrals"),
)

@Composable
fun PNNetworkJournalCard(
    journal: PNNetworkJournalSnapshot?,
    modifier: Modifier = Modifier,
) {
    // rememberSaveable keeps the chosen filter id across configuration changes and process
    // recreation. It starts on All, so a fresh card shows every event family.
    var selectedFamily by rememberSaveable { mutableStateOf(NetworkJournalFilter.All.id) }
    val isLoading = journal == null
    // A null snapshot and a snapshot with null events both become an empty list, so the filtering
    // below never has to handle null.
    val events = journal?.events.orEmpty()
    val filteredEvents = if (selectedFamily == NetworkJournalFilter.All.id) {
        events
    } else {
        events.filter { it.eventFamily == selectedFamily }
    }
    // Only the first three matches are rendered, in their given order. With five compute events
    // and Compute selected, three rows appear, and nothing indicates the other two.
    val visibleEvents = filteredEvents.take(3)
    // The check runs over all events, not just the filtered ones. The gate notice therefore still
    // appears when the current filter hides every gated row.
    val hasFinanceGate = events.any { it.isFinanceGated() }

    Surface(
        modifier = modifier
            .fillMaxWidth()
            .border(
                width = 1.dp,
                color = PNSemanticTheme.colors.borderSubtle,
                shape = MaterialTheme.shapes.medium,
            ),
        shape = MaterialTheme.shapes.medium,
        color = PNSemanticTheme.colors.inputBg,
        tonalElevation = 0.dp,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Network Journal",
                    style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = PNSemanticTheme.colors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // While loading, the label reads "Syncing". The color comes from the null
                // snapshot's status, which falls to the textMuted branch of journalStatusColor.
                Text(
                    text = journal.statusLabel(isLoading),
                    style = MaterialTheme.typography.labelSmall,
                    color = journal.statusColor(),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            Text(
                text = "Redacted activity only. Not balance, withdrawal, accrual, or referral settlement proof.",
                style = MaterialTheme.typography.labelSmall,
                color = PNSemanticTheme.colors.textPrimary.copy(alpha = 0.74f),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )

            // horizontalScroll lets the five chips run past the card's width instead of wrapping
            // or squeezing.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                journalFilters.forEach { filter ->
                    FilterChip(
                        selected = selectedFamily == filter.id,
                        onClick = { selectedFamily = filter.id },
                        label = {
                            Text(
                                text = filter.label,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        },
                    )
                }
            }

            when {
                // Branch order decides precedence: loading, then source unavailable, then an empty
                // filter result, then event rows. A SOURCE_UNAVAILABLE snapshot that still carries
                // events shows only the error line. When nothing matches the selected filter, the
                // empty line appears even though other families may have events.
                isLoading -> JournalStateLine(
                    text = "Syncing redacted journal projection",
                    tone = PNSemanticTheme.colors.textPrimary.copy(alpha = 0.74f),
                )
                journal?.status == "SOURCE_UNAVAILABLE" -> JournalStateLine(
                    text = "Journal source unavailable",
                    tone = PNSemanticTheme.colors.error,
                )
                filteredEvents.isEmpty() -> JournalStateLine(
                    text = "No redacted events for this filter",
                    tone = PNSemanticTheme.colors.textPrimary.copy(alpha = 0.74f),
                )
                else -> visibleEvents.forEach { event -> JournalEventRow(event) }
            }

            // The notice depends on hasFinanceGate alone, so it appears under the loading or
            // unavailable lines too, as long as some event is gated.
            if (hasFinanceGate) {
                JournalGateLine("Finance rows stay gated until ledger, reconciliation, runtime, and proof-window evidence exists.")
            }

            // An empty reason list is skipped just like a null one. When reasons exist, the first
            // two are joined with " / ", so ["stale", "partial", "slow"] renders "stale /
            // partial".
            journal?.degradedReasons?.takeIf { it.isNotEmpty() }?.let { reasons ->
                Text(
                    text = reasons.take(2).joinToString(" / "),
                    style = MaterialTheme.typography.labelSmall,
                    color = PNSemanticTheme.colors.warning,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Draws one event as a status-tinted family icon beside three text lines: the label, the status
 * and time subtitle, and the digest anchor.
 */
@Composable
private fun JournalEventRow(event: PNNetworkJournalEvent) {
    val statusTone = journalStatusColor(event.status)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            imageVector = event.icon(),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = statusTone,
        )
        // weight(1f) gives the text column the width left after the icon, so long labels ellipsize
        // instead of pushing the row wider.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                text = event.safeLabel,
                style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
                color = PNSemanticTheme.colors.textPrimary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = event.subtitle(),
                style = MaterialTheme.typography.labelSmall,
                color = PNSemanticTheme.colors.textPrimary.copy(alpha = 0.72f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = event.digestAnchorLabel(),
                style = MaterialTheme.typography.labelSmall,
                color = PNSemanticTheme.colors.textPrimary.copy(alpha = 0.72f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Draws a one-line state message. The same tone colors both the icon and the text.
 */
@Composable
private fun JournalStateLine(
    text: String,
    tone: androidx.compose.ui.graphics.Color,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Assignment,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = tone,
        )
        Text(
            text = text,
            style = MaterialTheme.typography.labelSmall,
            color = tone,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Draws the finance-gate notice with a lock icon, always in the warning color.
 */
@Composable
private fun JournalGateLine(text: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = PNSemanticTheme.colors.warning,
        )
        Text(
            text = text,
            style = MaterialTheme.typography.labelSmall,
            color = PNSemanticTheme.colors.warning,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * The receiver is nullable. A null snapshot passes a null status, which maps to textMuted.
 */
@Composable
private fun PNNetworkJournalSnapshot?.statusColor(): androidx.compose.ui.graphics.Color {
    return journalStatusColor(this?.status)
}

/**
 * FULL and LIMITED share the accent color, and EMPTY shares warning with the stale and gated
 * states. Null or any unlisted status falls to textMuted.
 */
@Composable
private fun journalStatusColor(status: String?): androidx.compose.ui.graphics.Color = when (status) {
    "FULL" -> PNSemanticTheme.colors.accent
    "FINANCE_GATED", "STALE", "DEGRADED" -> PNSemanticTheme.colors.warning
    "LIMITED" -> PNSemanticTheme.colors.accent
    "ADMIN_ONLY", "SOURCE_UNAVAILABLE" -> PNSemanticTheme.colors.error
    "EMPTY" -> PNSemanticTheme.colors.warning
    else -> PNSemanticTheme.colors.textMuted
}

/**
 * Accrual and referral events share one icon. Any family outside these four strings gets the
 * generic assignment icon.
 */
private fun PNNetworkJournalEvent.icon(): ImageVector = when (eventFamily) {
    "compute_task" -> Icons.Default.Memory
    "pnode_accrual", "referral_reward" -> Icons.Default.AccountTree
    "withdrawal" -> Icons.Default.AccountBalanceWallet
    else -> Icons.AutoMirrored.Filled.Assignment
}

/**
 * An event counts as gated when any one of three independent fields signals it: its own status,
 * its finance visibility state or its finance gate state.
 */
private fun PNNetworkJournalEvent.isFinanceGated(): Boolean =
    status == "FINANCE_GATED" || financeVisibilityState == "FINANCE_GATED" || financeGateState == "BLOCKED"

private fun PNNetworkJournalEvent.subtitle(): String {
    val state = journalStatusLabel(status)
    // substringBefore(".") drops the first dot and everything after it, which removes fractional
    // seconds and any zone suffix. replace then turns every "T" into a space. A null timestamp
    // yields "freshness pending", so a FINANCE_GATED event with no timestamp reads "Gated /
    // freshness pending".
    val time = coarseTimestamp?.substringBefore(".")?.replace("T", " ") ?: "freshness pending"
    return "$state / $time"
}

private fun PNNetworkJournalEvent.digestAnchorLabel(): String {
    // isBlank treats whitespace-only prefixes as missing, not just empty ones. Any other value is
    // shown unchanged after the "oe_" prefix.
    if (digestPrefix.isBlank()) return "digest pending"
    return "oe_$digestPrefix"
}

/**
 * The loading flag is checked first and overrides whatever status the snapshot carries.
 */
private fun PNNetworkJournalSnapshot?.statusLabel(isLoading: Boolean): String {
    if (isLoading) return "Syncing"
    return journalStatusLabel(this?.status)
}

/**
 * Null and unlisted statuses read "Limited", the same as LIMITED. Their color still differs,
 * though: journalStatusColor gives them textMuted, while LIMITED gets accent.
 */
private fun journalStatusLabel(status: String?): String = when (status) {
    "FULL" -> "Live"
    "LIMITED" -> "Limited"
    "DEGRADED" -> "Degraded"
    "EMPTY" -> "Empty"
    "STALE" -> "Stale"
    "FINANCE_GATED" -> "Gated"
    "ADMIN_ONLY" -> "Admin only"
    "SOURCE_UNAVAILABLE" -> "Unavailable"
    else -> "Limited"
}
