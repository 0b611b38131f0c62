/*
 * Renders a support ticket as a clickable card, with small tinted chips for its status and, when
 * raised, its priority. TicketCard lays out three rows: a shortened id with the chips, the
 * subject, then the category label and the relative creation time. TicketStatusChip and
 * PriorityChip each map an enum value to a theme color and a string resource, then draw the same
 * pill: a 15%-alpha background with full-color text. Every color comes from LocalPNRedesignColors,
 * so callers must compose these inside a tree that provides it. The previews show three sample
 * tickets and every status chip.
 */
package com.raldenor.feature.support.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.feature.support.model.Ticket
import com.raldenor.feature.support.model.TicketCategory
import com.raldenor.feature.support.model.TicketPriority
import com.raldenor.feature.support.model.TicketStatus
import com.raldenor.feature.support.model.formatRelative
import java.time.Instant
import java.util.Locale

// ─────────────────────────────────────────────────────────────────────────────
// TICKET CARD
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun TicketCard(
    ticket: Ticket,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read once per composition; the id, category, time and icons all share the textNote tint from
    // this palette.
    val colors = LocalPNRedesignColors.current

    // The caller's modifier comes first, then padding, then clickable, so the 16/8 dp outer margin
    // sits outside the clickable area and only the block itself reacts to taps.
    PNRedesignBlock(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .clickable(onClick = onClick),
    ) {
        // The 16 dp inner padding is inside the block, separate from the outer margin set above.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Row 1: ID + Priority + Status
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // take(8) keeps at most the first eight characters, so "12345678-abcd-1234"
                // becomes "#12345678"; an id shorter than eight characters is shown whole.
                Text(
                    text = "#${ticket.id.take(8)}",
                    style = PNRedesignTypography.hint,
                    color = colors.textNote,
                )

                // spacedBy puts 8 dp only between children that are actually emitted, so a lone
                // status chip gets no leading gap.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Only HIGH and URGENT get a chip. PriorityChip also returns early for any
                    // other value, so this check and that guard agree; changing one alone would
                    // not make other priorities appear.
                    if (ticket.priority == TicketPriority.HIGH ||
                        ticket.priority == TicketPriority.URGENT
                    ) {
                        PriorityChip(ticket.priority)
                    }
                    // The status chip is drawn for every ticket, whatever its priority.
                    TicketStatusChip(ticket.status)
                }
            }

            // The subject below is capped at two lines and ends with an ellipsis when it
            // overflows, so a long subject cannot grow the card past two lines.
            Spacer(Modifier.height(8.dp))

            // Row 2: Subject
            Text(
                text = ticket.subject,
                style = PNRedesignTypography.blockName,
                color = colors.textPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )

            Spacer(Modifier.height(8.dp))

            // Row 3: Category + Time
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Default.Category,
                    contentDescription = "Ticket",
                    modifier = Modifier.size(16.dp),
                    tint = colors.textNote,
                )
                Spacer(Modifier.width(4.dp))
                // labelFor gets true only when the device's default locale language code is
                // exactly "ru". The locale is read again on each composition of this card.
                Text(
                    text = TicketCategory.labelFor(ticket.category, Locale.getDefault().language == "ru"),
                    style = PNRedesignTypography.hint,
                    color = colors.textNote,
                )

                // This 16 dp gap separates the category group from the time group; each icon sits
                // 4 dp from its own text.
                Spacer(Modifier.width(16.dp))

                Icon(
                    Icons.Default.Schedule,
                    contentDescription = "Ticket",
                    modifier = Modifier.size(16.dp),
                    tint = colors.textNote,
                )
                Spacer(Modifier.width(4.dp))
                // Only createdAt is shown; updatedAt does not affect the card.
                Text(
                    text = ticket.createdAt.formatRelative(),
                    style = PNRedesignTypography.hint,
                    color = colors.textNote,
                )
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// STATUS & PRIORITY CHIPS
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun TicketStatusChip(
    status: TicketStatus,
    modifier: Modifier = Modifier,
) {
    val colors = LocalPNRedesignColors.current

    // This when is an expression with no else, so the compiler forces a branch for every
    // TicketStatus value. OPEN and IN_PROGRESS share primaryCyan and differ only in their text.
    val (color, textRes) = when (status) {
        TicketStatus.OPEN -> colors.primaryCyan to R.string.support_status_open
        TicketStatus.IN_PROGRESS -> colors.primaryCyan to R.string.support_status_in_progress
        TicketStatus.WAITING_USER -> colors.warning to R.string.support_status_waiting
        TicketStatus.RESOLVED -> colors.success to R.string.support_status_resolved
        TicketStatus.CLOSED -> colors.textNote to R.string.support_status_closed
    }

    // The fill is the same color at alpha 0.15 behind full-alpha text, so the chip's tone follows
    // the status color in both places.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        color = color.copy(alpha = 0.15f),
    ) {
        Text(
            text = stringResource(textRes),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = color,
            style = PNRedesignTypography.hint,
        )
    }
}

/**
 * Draws nothing for priorities other than HIGH and URGENT, so it is safe to call with any
 * TicketPriority value.
 */
@Composable
fun PriorityChip(
    priority: TicketPriority,
    modifier: Modifier = Modifier,
) {
    val colors = LocalPNRedesignColors.current

    // The else branch returns from the composable before Surface, so for example NORMAL emits no
    // layout at all and takes up no space.
    val (color, textRes) = when (priority) {
        TicketPriority.HIGH -> colors.warning to R.string.support_priority_high
        TicketPriority.URGENT -> colors.error to R.string.support_priority_urgent
        else -> return
    }

    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        color = color.copy(alpha = 0.15f),
    ) {
        Text(
            text = stringResource(textRes),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = color,
            style = PNRedesignTypography.hint,
        )
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// PREVIEWS
// ─────────────────────────────────────────────────────────────────────────────

@Preview(showBackground = true, backgroundColor = 0xFF222437)
@Composable
private fun TicketCardOpenPreview() {
    MaterialTheme {
        // With NORMAL priority, only the status chip shows. createdAt is 3600 s, one hour, before
        // now.
        TicketCard(
            ticket = Ticket(
                id = "12345678-abcd-1234",
                subject = "Проблема с транзакцией в сети Bitcoin",
                description = "Моя транзакция не подтверждается уже 2 дня",
                category = "BITCOIN",
                priority = TicketPriority.NORMAL,
                status = TicketStatus.OPEN,
                attachments = emptyList(),
                createdAt = Instant.now().minusSeconds(3600),
                updatedAt = Instant.now(),
            ),
            onClick = {},
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF222437)
@Composable
private fun TicketCardInProgressPreview() {
    MaterialTheme {
        // HIGH priority with IN_PROGRESS status shows both chips. createdAt is 86400 s, one day,
        // before now.
        TicketCard(
            ticket = Ticket(
                id = "abcdef12-3456-7890",
                subject = "Ошибка при синхронизации Lightning канала",
                description = "Канал не синхронизируется после обновления",
                category = "LIGHTNING",
                priority = TicketPriority.HIGH,
                status = TicketStatus.IN_PROGRESS,
                attachments = emptyList(),
                createdAt = Instant.now().minusSeconds(86400),
                updatedAt = Instant.now(),
            ),
            onClick = {},
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF222437)
@Composable
private fun TicketCardUrgentPreview() {
    MaterialTheme {
        // URGENT uses the error color instead of warning. The id shows as "#99999999", and
        // createdAt is 1800 s, thirty minutes, before now.
        TicketCard(
            ticket = Ticket(
                id = "99999999-aaaa-bbbb",
                subject = "Потеря доступа к кошельку XMR",
                description = "Не могу получить доступ к Monero кошельку",
                category = "MONERO_DIRECT",
                priority = TicketPriority.URGENT,
                status = TicketStatus.OPEN,
                attachments = emptyList(),
                createdAt = Instant.now().minusSeconds(1800),
                updatedAt = Instant.now(),
            ),
            onClick = {},
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF222437)
@Composable
private fun TicketStatusChipsPreview() {
    MaterialTheme {
        // All five statuses, one for each branch of the when in TicketStatusChip, stacked with 8
        // dp between them so their colors and texts can be compared.
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            TicketStatusChip(TicketStatus.OPEN)
            TicketStatusChip(TicketStatus.IN_PROGRESS)
            TicketStatusChip(TicketStatus.WAITING_USER)
            TicketStatusChip(TicketStatus.RESOLVED)
            TicketStatusChip(TicketStatus.CLOSED)
        }
    }
}
