/*
 * Renders a dashboard card for an active Premium entitlement: a live countdown to expiry, the
 * remaining USD quota, a usage progress bar, the effective price and a purchase button. Every
 * figure comes from the PremiumEntitlementDto except the remaining milliseconds. That value is the
 * card's only local state, and a LaunchedEffect keyed on expiresAt refreshes it about once a
 * second until it reaches zero. Each update recomposes the card, which re-derives the countdown
 * text and its color. Button clicks go straight to the caller's onBuyPnodeClick.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.model.response.investor.PremiumEntitlementDto
import com.raldenor.feature.investor_cabinet.R

import java.time.Instant
import java.util.Locale

import kotlinx.coroutines.delay

/**
 * Banner card of an active Premium entitlement.
 */
@Composable
fun PremiumDashboardCard(
    entitlement: PremiumEntitlementDto,
    onBuyPnodeClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // An inactive entitlement renders nothing, and the return comes before any state is remembered
    // or any effect is launched.
    if (!entitlement.isActive) return

    val colors = PNSemanticTheme.colors
    val strokes = LocalPNRedesignStrokes.current
    // This is the fraction of the limit already used, clamped to 0..1. For example, usedUsd 250
    // against maxLimitUsd 1000 gives 0.25, and usage above the limit still shows a full bar. A
    // zero or negative limit gives an empty bar instead of a division by zero.
    val progress = if (entitlement.maxLimitUsd > 0.0) {
        (entitlement.usedUsd / entitlement.maxLimitUsd).toFloat().coerceIn(0f, 1f)
    } else 0f
    // Remaining time is held in ms; hours, minutes and seconds are
    // recomputed from it on every tick.
    var remainingMs by remember { mutableLongStateOf(0L) }
    // The effect restarts whenever expiresAt changes, which cancels the previous loop. It is also
    // cancelled when the card leaves composition.
    LaunchedEffect(entitlement.expiresAt) {
        while (true) {
            // expiresAt is parsed as an ISO-8601 instant on every tick. Any parse failure becomes
            // null instead of propagating.
            val expiryInstant = try {
                Instant.parse(entitlement.expiresAt)
            } catch (e: Exception) {
                null
            }
            // A null instant and a past expiry both yield 0. The clamp keeps the remaining time
            // from going negative.
            remainingMs = expiryInstant?.let {
                (it.toEpochMilli() - System.currentTimeMillis()).coerceAtLeast(0L)
            } ?: 0L
            // Once zero is reached the loop stops and the label stays on the expired text. Only a
            // new expiresAt starts a fresh loop.
            if (remainingMs <= 0L) break
            // Each tick recomputes the value from the wall clock, so any lateness in delay does
            // not accumulate.
            delay(1_000)
        }
    }

    // Integer division truncates. For example, 3,725,400 ms gives 3725 s, which is 1 hour, 2
    // minutes and 5 seconds.
    val totalSeconds = remainingMs / 1000
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60
    // Under an hour the countdown shows minutes and seconds, otherwise hours
    // and minutes; once expired it shows the "expired" status text.
    val remainingLabel = when {
        remainingMs <= 0L -> stringResource(R.string.investor_status_expired)
        // The worked example above formats as "1ч 02м". Locale.US keeps the digits ASCII whatever
        // the device locale is.
        hours > 0L -> String.format(Locale.US, "%dч %02dм", hours, minutes)
        else -> String.format(Locale.US, "%dм %02dс", minutes, seconds)
    }

    PNRedesignBlock(
        modifier = modifier,
        strokeBrush = strokes.accent,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = Icons.Default.Star,
                        contentDescription = "Premium",
                        tint = colors.warning,
                        modifier = Modifier.height(PNRedesignSpacing.iconSizeMd),
                    )
                    Spacer(Modifier.width(PNRedesignSpacing.gapXSmall))
                    Text(
                        text = stringResource(R.string.investor_premium_label),
                        style = PNRedesignTypography.blockName,
                        color = colors.textPrimary,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // The two formatted branches never produce an empty string, so this check only
                // hides the label when the expired string resource is empty.
                if (remainingLabel.isNotEmpty()) {
                    Text(
                        text = remainingLabel,
                        style = PNRedesignTypography.hint,
                        color = when {
                            // An expired entitlement and one with under an hour left share the
                            // error color. Under six hours shows the warning color, and anything
                            // longer is muted.
                            remainingMs <= 0L -> colors.error
                            hours < 1L -> colors.error
                            hours < 6L -> colors.warning
                            else -> colors.textMuted
                        },
                    )
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    text = stringResource(R.string.investor_premium_remaining_quota),
                    style = PNRedesignTypography.hint,
                    color = colors.textSecondary,
                )
                // The first $ is a literal placed before the template. The amount gets US grouping
                // and two decimals, so 1234.5 shows as "$1,234.50".
                Text(
                    text = "$${String.format(Locale.US, "%,.2f", entitlement.remainingUsd)}",
                    style = PNRedesignTypography.number,
                    color = colors.accent,
                    fontWeight = FontWeight.Bold,
                )
            }

            // The progress lambda only reads the value computed above, which already handles the
            // zero-limit case.
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(PNRedesignSpacing.gapXSmall),
                color = colors.accent,
                trackColor = colors.surfaceHover,
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    text = stringResource(R.string.investor_premium_floor_price),
                    style = PNRedesignTypography.hint,
                    color = colors.textSecondary,
                )
                // Three decimals are used here, so 0.05 shows as "$0.050".
                Text(
                    text = "$${String.format(Locale.US, "%,.3f", entitlement.effectivePriceUsd)}",
                    style = PNRedesignTypography.infoNote,
                    color = colors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            // The click callback is passed through unchanged, so the caller decides what buying
            // does.
            PNRedesignButton(
                text = stringResource(R.string.investor_premium_buy_pnode),
                onClick = onBuyPnodeClick,
                modifier = Modifier.fillMaxWidth(),
                size = PNRedesignButtonSize.Md,
            )
        }
    }
}
