/*
 * Draws four dashboard banners, and each one returns early and draws nothing unless its inputs
 * call for it. The decision summary and hot auctions banners are bordered blocks with an action,
 * while the battery and work network banners are one-line tinted strips with the same layout.
 * Every banner reads its colors, strokes, spacing and typography from theme objects or composition
 * locals, so it must run inside the app theme. The banners share no state, so they can be placed
 * or ordered freely.
 */
package com.raldenor.feature.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.dashboard.data.DecisionSummaryData
import com.raldenor.feature.dashboard.wifi.WorkNetworkState

/**
 * Shows only the first summary item's message. A null summary, null items or an empty list emits
 * nothing. Only the button calls onOpenWallet, because the block itself has no click handler.
 */
@Composable
internal fun HomeDecisionSummaryBanner(
    summary: DecisionSummaryData?,
    onOpenWallet: () -> Unit,
) {
    val item = summary?.items?.firstOrNull() ?: return
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current

    PNRedesignBlock(
        modifier = Modifier.fillMaxWidth(),
        strokeBrush = strokes.blue,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 36dp circular badge filled with the icon's cyan at 14% alpha, so the background
            // and the icon tint stay matched.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(colors.primaryCyan.copy(alpha = 0.14f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Default.Bolt,
                    contentDescription = "Dashboard",
                    tint = colors.primaryCyan,
                )
            }
            // weight(1f) gives the text column whatever width the badge and button leave. A long
            // message therefore wraps to two lines and then ends in an ellipsis instead of pushing
            // the button off screen.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = stringResource(R.string.dashboard_product_memory),
                    style = PNRedesignTypography.hint,
                    color = colors.textNote,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = item.message,
                    style = PNRedesignTypography.infoNote,
                    color = colors.textPrimary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The 72dp minimum width keeps the button from being squeezed when the message is
            // long.
            PNRedesignButton(
                text = stringResource(R.string.action_open),
                onClick = onOpenWallet,
                variant = PNRedesignButtonVariant.Secondary,
                modifier = Modifier.widthIn(min = 72.dp),
            )
        }
    }
}

/**
 * The whole block is clickable, and count is passed as the format argument of the subtitle string.
 * Count is not checked here, so zero or a negative value is shown as it is.
 */
@Composable
internal fun HotAuctionsBanner(count: Int, onClick: () -> Unit) {
    // Colors come from PNSemanticTheme rather than LocalPNRedesignColors, and the accent stroke
    // brush also frames the block.
    val colors = PNSemanticTheme.colors
    val strokes = LocalPNRedesignStrokes.current
    val accent = strokes.accent
    PNRedesignBlock(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        strokeBrush = accent,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    stringResource(R.string.dashboard_hot_auctions_title),
                    style = PNRedesignTypography.sectionTitle,
                    color = colors.textPrimary,
                )
                Text(
                    stringResource(R.string.dashboard_hot_auctions_subtitle, count),
                    style = PNRedesignTypography.hint,
                    color = colors.textSecondary,
                )
            }
            Icon(
                Icons.Default.Gavel,
                contentDescription = "Dashboard",
                modifier = Modifier.size(32.dp),
                tint = colors.accent,
            )
        }
    }
}

/**
 * Appears only when the percentage is known, the device is not charging and the level is below 50.
 * A null isCharging counts as not charging, because only true returns early.
 */
@Composable
fun BatteryModeBanner(
    batteryPercent: Int?,
    isCharging: Boolean?,
    modifier: Modifier = Modifier,
) {
    val percent = batteryPercent ?: return
    if (isCharging == true) return
    if (percent >= 50) return

    val colors = LocalPNRedesignColors.current
    val bgColor: Color
    val text: String
    // Below 20 the strip uses the error tint and the low battery text, and from 20 to 49 it uses
    // the warning tint and the eco text. For example, 15 gives the low strip, 35 gives the eco
    // strip, and 50 draws nothing.
    when {
        percent < 20 -> {
            bgColor = colors.error.copy(alpha = 0.12f)
            text = stringResource(R.string.dashboard_banner_battery_low)
        }
        else -> {
            bgColor = colors.warning.copy(alpha = 0.12f)
            text = stringResource(R.string.dashboard_banner_battery_eco)
        }
    }

    // The caller's modifier is applied before background and padding. Any size or outer padding
    // the caller sets therefore sits outside the tinted area.
    Row(
        modifier = modifier
            .background(bgColor)
            .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text,
            style = PNRedesignTypography.hint,
            color = colors.textNote,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Maps each paused or mobile network state to a tint and a message, and draws nothing for any
 * other state.
 */
@Composable
fun WorkNetworkStatusBanner(
    workNetworkState: WorkNetworkState,
    modifier: Modifier = Modifier,
) {
    // The Active and AwaitingMobileConsent states leave before any theme lookup, so those states
    // draw no strip.
    if (workNetworkState is WorkNetworkState.Active ||
        workNetworkState is WorkNetworkState.AwaitingMobileConsent
    ) return
    val colors = LocalPNRedesignColors.current
    val semanticColors = PNSemanticTheme.colors

    val bgColor: Color
    val text: String
    // No-WiFi and mobile-limit pauses use the error tint, pauses by the user or by schedule use
    // the neutral hover overlay, and active mobile data uses the warning tint. Any state not
    // listed falls to the else branch and returns without drawing.
    when (workNetworkState) {
        is WorkNetworkState.PausedNoWifi -> {
            bgColor = colors.error.copy(alpha = 0.12f)
            text = stringResource(R.string.dashboard_banner_net_no_wifi)
        }
        is WorkNetworkState.PausedMobileLimit -> {
            bgColor = colors.error.copy(alpha = 0.12f)
            text = stringResource(R.string.dashboard_banner_net_mobile_limit)
        }
        is WorkNetworkState.PausedByUser -> {
            bgColor = semanticColors.overlayHover
            text = stringResource(R.string.dashboard_banner_net_paused_user)
        }
        is WorkNetworkState.PausedBySchedule -> {
            bgColor = semanticColors.overlayHover
            text = stringResource(R.string.dashboard_banner_net_paused_schedule)
        }
        is WorkNetworkState.MobileActive -> {
            bgColor = colors.warning.copy(alpha = 0.12f)
            text = stringResource(R.string.dashboard_banner_net_mobile)
        }
        else -> return
    }

    // Uses the same strip layout as the battery banner, with a single line that ends in an
    // ellipsis when it is too long for the screen width.
    Row(
        modifier = modifier
            .background(bgColor)
            .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text,
            style = PNRedesignTypography.hint,
            color = colors.textNote,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
