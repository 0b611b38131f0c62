package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignBoldLabel
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignOutlinedButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignSpacer
import com.raldenor.core.designsystem.icon.PNIcons
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.model.response.investor.InvestorPositionDto
import com.raldenor.feature.investor_cabinet.R

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

private const val FALLBACK_BASE_RATE_USD = 1987.0

@Composable
fun PositionCard(
    position: InvestorPositionDto,
    onBuyMore: () -> Unit,
    onUpgradeClick: (positionId: String, sharePercent: Double, expiresAtIso: String) -> Unit = { _, _, _ -> },
    onRenewClick: (positionId: String, sharePercent: Double, expiresAtIso: String) -> Unit = { _, _, _ -> },
) {
    val semantic = PNSemanticTheme.colors
    val strokes = LocalPNRedesignStrokes.current
    val pnColors = LocalPNRedesignColors.current
    val isDark = pnColors.isDark()

    val isActive = position.safeStatus.equals("ACTIVE", ignoreCase = true)
    val isExpired = position.safeStatus.equals("EXPIRED", ignoreCase = true)

    // Time remaining: "N/A" when unknown, null once expired
    val remaining = remember(position.expiresAt) {
        val exp = position.expiresAt ?: return@remember "N/A"
        try {
            // take(10) keeps only the yyyy-MM-dd prefix, so both plain dates and full ISO
            // timestamps parse; the time of day and zone are dropped.
            val expDate = LocalDate.parse(exp.take(10), DateTimeFormatter.ISO_LOCAL_DATE)
            val today = LocalDate.now()
            val days = ChronoUnit.DAYS.between(today, expDate)
            // The expiry day itself already counts as expired. Null (expired) is kept separate
            // from "N/A" (missing or unparseable) so the UI can show the expired label instead.
            if (days <= 0) return@remember null // expired
            // Years are 365 days and months 30 days, so leap days and real month lengths are
            // ignored. For example, 400 days gives 1y 1m 5d, and 365 days gives "1y 0d" because
            // the day part is always appended.
            val y = days / 365
            val m = (days % 365) / 30
            val d = (days % 365) % 30
            buildString {
                if (y > 0) append("${y}y ")
                if (m > 0) append("${m}m ")
                append("${d}d")
            }.trim()
        } catch (_: Exception) {
            "N/A"
        }
    }

    // Progress bar: lifetime elapsed fraction
    val progressFraction = remember(position.startDate, position.expiresAt) {
        val start = position.startDate ?: return@remember 0f
        val end = position.expiresAt ?: return@remember 0f
        try {
            val startDate = LocalDate.parse(start.take(10), DateTimeFormatter.ISO_LOCAL_DATE)
            val endDate = LocalDate.parse(end.take(10), DateTimeFormatter.ISO_LOCAL_DATE)
            val today = LocalDate.now()
            // A minimum of one day avoids dividing by zero when the start date is on or after the
            // end date.
            val totalDays = ChronoUnit.DAYS.between(startDate, endDate).coerceAtLeast(1)
            // Elapsed days are clamped, so a start date in the future gives 0 and a date past
            // expiry gives 1. For example, 25 days into a 100-day term gives 0.25.
            val elapsed = ChronoUnit.DAYS.between(startDate, today).coerceIn(0, totalDays)
            elapsed.toFloat() / totalDays.toFloat()
        } catch (_: Exception) {
            // A missing or unparseable date leaves the bar empty rather than failing the card.
            0f
        }
    }

    // Days left for renew button visibility
    val daysLeft = remember(position.expiresAt) {
        val exp = position.expiresAt ?: return@remember null
        try {
            val expDate = LocalDate.parse(exp.take(10), DateTimeFormatter.ISO_LOCAL_DATE)
            // Unlike remaining, this keeps negative values for past dates.
            ChronoUnit.DAYS.between(LocalDate.now(), expDate)
        } catch (_: Exception) {
            null
        }
    }
    // An EXPIRED status qualifies whatever the date says. Otherwise renewal needs 0 to 30 days
    // left, inclusive, so a past date under another status, or a null date, hides Renew.
    val isRenewEligible = if (isExpired) true else daysLeft != null && daysLeft in 0..30

    // Dark themes use the basic stroke and light themes use the accent stroke.
    val outerBrush: Brush = if (isDark) strokes.basic else strokes.accent

    PNRedesignBlock(accent = outerBrush, fill = false) {
        Column(
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Row 1: share percent (left) + status (right)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Locale.US keeps a dot as the decimal separator in every locale. The value always
                // shows four decimals, so 0.5 becomes "0.5000%".
                Text(
                    text = "${String.format(Locale.US, "%.4f", position.sharePercent)}%",
                    style = PNRedesignTypography.number,
                    color = semantic.accent,
                    fontWeight = FontWeight.Bold,
                )
                // Any status other than ACTIVE, including EXPIRED, is shown as its raw text in the
                // error colour.
                Text(
                    text = if (isActive) stringResource(R.string.investor_status_active) else position.safeStatus,
                    style = PNRedesignTypography.hint,
                    color = if (isActive) semantic.success else semantic.error,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            // Row 2: time remaining
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                val remainingText = remaining ?: stringResource(R.string.investor_status_expired)
                Text(
                    text = stringResource(R.string.investor_remaining, remainingText),
                    style = PNRedesignTypography.infoNote,
                    color = semantic.textSecondary,
                )

            }

            // Progress bar
            LinearProgressIndicator(
                progress = { progressFraction.coerceIn(0f, 1f) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(PNRedesignSpacing.gapXSmall),
                color = semantic.accent,
                trackColor = semantic.surfaceHover,
            )

            // Buttons row
            if (isActive || isRenewEligible) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Buy More — ONLY when Active
                    if (isActive) {
                        PNRedesignButton(
                            text = stringResource(R.string.investor_buy_more),
                            onClick = onBuyMore,
                            modifier = Modifier.weight(1f),
                            size = PNRedesignButtonSize.Sm,
                        )
                        // Upgrade and Renew do nothing when the id is null. A null expiry is
                        // passed on as an empty string.
                        PNRedesignOutlinedButton(
                            text = stringResource(R.string.investor_upgrade_share),
                            onClick = {
                                position.id?.let { posId ->
                                    onUpgradeClick(posId, position.sharePercent, position.expiresAt ?: "")
                                }
                            },
                            modifier = Modifier.weight(1f),
                            size = PNRedesignButtonSize.Sm,
                        )
                    }
                    // Renew — whenever the buttons row is shown
                    PNRedesignButton(
                        text = stringResource(R.string.investor_renew),
                        onClick = {
                            position.id?.let { posId ->
                                onRenewClick(posId, position.sharePercent, position.expiresAt ?: "")
                            }
                        },
                        modifier = Modifier.weight(1f),
                        size = PNRedesignButtonSize.Sm,
                    )
                }
            }
        }
    }
}

// Investor-level burn warning banner
@Suppress("unused")
@Composable
private fun BurnBanner(units: String) {
    val semantic = PNSemanticTheme.colors
    val shape = RoundedCornerShape(10.dp)

    // Clipping comes before the background so the gradient follows the rounded corners. The border
    // uses the same shape, and the padding comes last so content sits inside the border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(
                brush = Brush.horizontalGradient(
                    colors = listOf(
                        semantic.error.copy(alpha = 0.30f),
                        semantic.warning.copy(alpha = 0.40f),
                    ),
                ),
            )
            .border(
                width = 1.dp,
                brush = Brush.horizontalGradient(
                    colors = listOf(
                        semantic.error.copy(alpha = 0.85f),
                        semantic.warning.copy(alpha = 0.70f),
                    ),
                ),
                shape = shape,
            )
            .padding(horizontal = 14.dp, vertical = 10.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Icon(
                imageVector = PNIcons.Warning,
                contentDescription = null,
                tint = semantic.error,
                modifier = Modifier.size(15.dp),
            )
            PNRedesignSpacer(PNRedesignSpacing.gapXSmall)
            // The bold part is the units value followed by MEFI, drawn in the error colour, while
            // the rest uses textPrimary.
            PNRedesignBoldLabel(
                text = stringResource(R.string.investor_burn_warning, units),
                parts = listOf("$units MEFI"),
                regularColor = semantic.textPrimary,
                boldColor = semantic.error,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
