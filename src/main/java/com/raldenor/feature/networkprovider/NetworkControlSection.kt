/*
 * Renders the cards of a network-provider screen: a marketplace listing card, a provider control
 * card with a bandwidth slider and live session figures, and a WiFi auto-mode card. Every card is
 * driven by its parameters and reports user actions only through callbacks, so the caller owns all
 * lasting state. The only local state is each expandable card's expanded flag and the session
 * clock inside SessionTimer. ProviderControlCard builds its expanded body from PulsingDot,
 * SessionTimer and SessionStat, and formats figures with formatBytes and formatDuration.
 * WifiAutoModeCard maps each WifiAutoStatus value to a status text, a colour and an icon before it
 * draws anything.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Lan
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNSwitch
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignOutlinedButton
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import kotlinx.coroutines.delay

/**
 * Shows the listing switch and the hint text at all times, and shows the statistics block only
 * while isListed is true. Inside that block the orders row always appears, even when totalOrders
 * is 0. The rating row appears only when totalReviews > 0, and the assignments row only when
 * activeAssignments > 0.
 */
@Composable
fun MarketplaceListingCard(
    isListed: Boolean,
    activeAssignments: Int,
    totalOrders: Int,
    averageRating: Double,
    totalReviews: Int,
    onToggleListing: () -> Unit,
    onNavigateToMarketplace: () -> Unit
) {
    val pn = PNSemanticTheme.colors
    val rd = LocalPNRedesignColors.current
    PNRedesignBlock {
        Text(
            stringResource(R.string.provider_marketplace_listing),
            style = PNRedesignTypography.blockName,
            color = rd.textPrimary,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(12.dp))
        // The lambda discards the Boolean the switch passes and just calls onToggleListing, so the
        // switch reflects isListed alone. If the caller does not flip isListed, the switch stays
        // where it was. remember keyed on the callback rebuilds the wrapper only when the callback
        // instance changes, so the switch is not handed a new lambda on every recomposition.
        PNSwitch(
            checked = isListed,
            onCheckedChange = remember(onToggleListing) { { _: Boolean -> onToggleListing() } },
            label = if (isListed) stringResource(R.string.provider_listed_active) else stringResource(R.string.provider_listed_inactive)
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            if (isListed) stringResource(R.string.provider_listed_desc) else stringResource(R.string.provider_unlisted_desc),
            style = PNRedesignTypography.hint,
            color = pn.textMuted
        )
        // Animates the statistics block in and out with the default enter and exit transitions
        // whenever isListed changes, rather than making it appear abruptly.
        AnimatedVisibility(visible = isListed) {
            Column {
                Spacer(modifier = Modifier.height(16.dp))
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Default.ReceiptLong,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = pn.textMuted
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        "$totalOrders ${stringResource(R.string.provider_orders_completed)}",
                        style = PNRedesignTypography.label,
                        color = rd.textNote
                    )
                }
                // With no reviews, averageRating is not shown at all, so a meaningless rating
                // never appears next to a zero count.
                if (totalReviews > 0) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            Icons.Filled.Star,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = pn.warning
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            buildString {
                                // %.1f rounds to one decimal and uses the default locale's decimal
                                // separator. For example, 4.67 with 12 reviews is built as "4.7
                                // (12 " plus the reviews label plus ")", and the decimal point may
                                // become a comma in some locales.
                                append(String.format("%.1f", averageRating))
                                append(" (")
                                append(totalReviews)
                                append(" ")
                                append(stringResource(R.string.provider_reviews))
                                append(")")
                            },
                            style = PNRedesignTypography.label,
                            color = rd.textNote
                        )
                    }
                }
                if (activeAssignments > 0) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            Icons.Default.Bolt,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = pn.success
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            "$activeAssignments ${stringResource(R.string.provider_active_assignments)}",
                            style = PNRedesignTypography.label,
                            color = rd.textNote,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(12.dp))
        PNRedesignOutlinedButton(
            text = stringResource(R.string.provider_view_marketplace),
            onClick = onNavigateToMarketplace,
            modifier = Modifier.fillMaxWidth(),
            size = PNRedesignButtonSize.Sm
        )
    }
}

/**
 * Collapsed, the card shows the bandwidth title and, while providing, a one-line summary of peers
 * and bytes shared. Tapping the header row expands a body with live session figures, or a
 * not-running message, followed by the bandwidth slider and notes. animateContentSize on the block
 * smooths the height change between the two states.
 */
@Composable
fun ProviderControlCard(
    isProviding: Boolean,
    connectedPeers: Int,
    sessionBytesShared: Long,
    sessionStartTime: Long,
    creditsEarned: Int,
    maxBandwidthPercent: Int,
    onBandwidthChange: (Int) -> Unit
) {
    val pn = PNSemanticTheme.colors
    // The flag is held with remember only, so the card starts collapsed whenever it re-enters
    // composition.
    var expanded by remember { mutableStateOf(false) }
    PNRedesignBlock(
        modifier = Modifier.animateContentSize()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { expanded = !expanded },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Default.CloudUpload,
                    contentDescription = "Control",
                    modifier = Modifier.size(20.dp),
                    tint = if (isProviding) pn.success else pn.textSecondary
                )
                Column {
                    // The header title is the max-bandwidth string formatted with the current
                    // percent, the same text shown again above the slider.
                    Text(
                        stringResource(R.string.network_max_bandwidth, maxBandwidthPercent),
                        color = pn.textPrimary,
                        fontWeight = FontWeight.Bold,
                        style = PNRedesignTypography.blockName
                    )
                    // The summary shows only while the card is collapsed, because the expanded
                    // body repeats the same peer and byte figures.
                    if (!expanded && isProviding) {
                        Text(
                            "$connectedPeers ${stringResource(R.string.provider_peers)} • ${formatBytes(sessionBytesShared)}",
                            color = pn.textSecondary,
                            style = PNRedesignTypography.hint
                        )
                    }
                }
            }
            Icon(
                if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                contentDescription = "Control",
                modifier = Modifier.size(24.dp),
                tint = pn.textSecondary
            )
        }
        AnimatedVisibility(
            visible = expanded,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut()
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Spacer(modifier = Modifier.height(16.dp))
                // Session details need a running provider. Otherwise a single not-running message
                // takes their place, and the slider below is still shown.
                if (isProviding) {
                    PulsingDot(color = pn.success)
                    SessionTimer(sessionStartTime)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly
                    ) {
                        SessionStat(
                            icon = Icons.Default.Lan,
                            value = "$connectedPeers",
                            label = stringResource(R.string.network_peers_connected)
                        )
                        SessionStat(
                            icon = Icons.Default.CloudUpload,
                            value = formatBytes(sessionBytesShared),
                            label = stringResource(R.string.provider_data_shared)
                        )
                    }
                } else {
                    Text(
                        stringResource(R.string.provider_not_running),
                        color = pn.textSecondary,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    stringResource(R.string.network_max_bandwidth, maxBandwidthPercent),
                    color = pn.textSecondary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(modifier = Modifier.height(8.dp))
                // A range of 10..90 with 15 steps gives 17 positions spaced (90 - 10) / 16 = 5
                // apart: 10, 15, ..., 90. toInt truncates the float toward zero before it reaches
                // onBandwidthChange. The slider is disabled while providing, so the limit can
                // change only when the provider is stopped. Its position comes from
                // maxBandwidthPercent, so it moves only when the caller passes the new value back.
                Slider(
                    value = maxBandwidthPercent.toFloat(),
                    onValueChange = { onBandwidthChange(it.toInt()) },
                    valueRange = 10f..90f,
                    steps = 15,
                    enabled = !isProviding
                )
                Text(
                    stringResource(R.string.provider_bandwidth_steps),
                    color = pn.warning,
                    style = MaterialTheme.typography.labelSmall
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text("\uD83D\uDD12 ${stringResource(R.string.provider_privacy_note)}", color = pn.accent, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/**
 * The alpha runs linearly from 1 to 0.3 over 1000 ms and then reverses, so one full fade-out and
 * fade-in takes 2 seconds. The animated alpha replaces any alpha already in color.
 */
@Composable
fun PulsingDot(color: Color) {
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    val alpha by infiniteTransition.animateFloat(initialValue = 1f, targetValue = 0.3f, animationSpec = infiniteRepeatable(animation = tween(1000, easing = LinearEasing), repeatMode = RepeatMode.Reverse), label = "pulseAlpha")
    Box(modifier = Modifier.size(12.dp).clip(CircleShape).background(color.copy(alpha = alpha)))
}

@Composable
internal fun SessionTimer(sessionStartTime: Long) {
    val pn = PNSemanticTheme.colors
    // The clock is seeded during the first composition, so the first frame already shows the
    // correct elapsed time before the effect's loop runs.
    val currentTime = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Refresh the clock once per second while a session is active
    LaunchedEffect(sessionStartTime) {
        // A start time of 0 or below means no session. No loop is started and the duration shown
        // stays 0. When sessionStartTime changes, LaunchedEffect cancels the running loop at its
        // delay and starts a new one. The loop also ends when the timer leaves composition.
        if (sessionStartTime > 0) {
            while (true) {
                currentTime.longValue = System.currentTimeMillis()
                delay(1000)
            }
        }
    }
    // Integer division gives whole seconds. For example, a start of 10_000 ms and a current time
    // of 73_500 ms give 63_500 / 1000 = 63 seconds, which formatDuration then renders.
    val duration = if (sessionStartTime > 0) (currentTime.longValue - sessionStartTime) / 1000 else 0L
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.Timer, contentDescription = "Control", modifier = Modifier.size(20.dp), tint = pn.success)
        Spacer(modifier = Modifier.width(8.dp))
        Text(formatDuration(duration), color = pn.success, fontWeight = FontWeight.Bold, style = PNRedesignTypography.number)
    }
}

/**
 * Stacks an icon, a bold value and a label in one centred column. ProviderControlCard lays two of
 * these side by side.
 */
@Composable
internal fun SessionStat(icon: ImageVector, value: String, label: String) {
    val pn = PNSemanticTheme.colors
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(icon, contentDescription = "Control", modifier = Modifier.size(20.dp), tint = pn.success)
        Spacer(modifier = Modifier.height(4.dp))
        Text(value, color = pn.textPrimary, fontWeight = FontWeight.Bold, style = PNRedesignTypography.blockName)
        Text(label, color = pn.textSecondary, style = PNRedesignTypography.hint)
    }
}

/**
 * Has a header row that holds the status icon, the title, the status text, the enable switch and a
 * chevron, plus a collapsible explanation whose wording depends on enabled.
 */
@Composable
fun WifiAutoModeCard(
    enabled: Boolean,
    status: WifiAutoStatus,
    onToggle: () -> Unit
) {
    val pn = PNSemanticTheme.colors
    var expanded by remember { mutableStateOf(false) }

    // None of the three when expressions has an else branch, so adding a WifiAutoStatus value
    // fails to compile until it is mapped in all three.
    val statusText = when (status) {
        WifiAutoStatus.IDLE -> stringResource(R.string.provider_wifi_auto_idle)
        WifiAutoStatus.WAITING_WIFI -> stringResource(R.string.provider_wifi_waiting)
        WifiAutoStatus.STARTING -> stringResource(R.string.provider_wifi_starting)
        WifiAutoStatus.RUNNING -> stringResource(R.string.provider_wifi_running)
        WifiAutoStatus.SLEEPING -> stringResource(R.string.provider_wifi_sleeping)
    }

    // RUNNING alone gets the success colour. STARTING, SLEEPING and WAITING_WIFI all use warning,
    // and IDLE uses the muted colour.
    val statusColor = when (status) {
        WifiAutoStatus.RUNNING -> pn.success
        WifiAutoStatus.STARTING, WifiAutoStatus.SLEEPING -> pn.warning
        WifiAutoStatus.WAITING_WIFI -> pn.warning
        WifiAutoStatus.IDLE -> pn.textMuted
    }

    // Only RUNNING and STARTING show the connected WiFi icon. Every other status shows the
    // WiFi-off icon.
    val statusIcon = when (status) {
        WifiAutoStatus.RUNNING -> Icons.Default.Wifi
        WifiAutoStatus.STARTING -> Icons.Default.Wifi
        WifiAutoStatus.SLEEPING -> Icons.Default.WifiOff
        WifiAutoStatus.WAITING_WIFI -> Icons.Default.WifiOff
        WifiAutoStatus.IDLE -> Icons.Default.WifiOff
    }

    PNRedesignBlock(
        modifier = Modifier.animateContentSize()
    ) {
        // Tapping anywhere on this row toggles the local expanded flag. The enable switch sits
        // inside the same row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { expanded = !expanded },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the icon and text the leftover width, which keeps the switch and
            // chevron pinned to the end of the row.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Icon(
                    imageVector = statusIcon,
                    contentDescription = "Control",
                    modifier = Modifier.size(20.dp),
                    tint = statusColor
                )
                Column {
                    Text(
                        text = "WiFi Auto-Mode",
                        color = pn.textPrimary,
                        fontWeight = FontWeight.Bold,
                        style = PNRedesignTypography.blockName
                    )
                    Text(
                        text = statusText,
                        color = statusColor,
                        style = PNRedesignTypography.hint
                    )
                }
            }
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // As in MarketplaceListingCard, the new checked value is ignored and onToggle is
                // called. The switch follows enabled only once the caller updates it.
                PNSwitch(
                    checked = enabled,
                    onCheckedChange = remember(onToggle) { { _: Boolean -> onToggle() } },
                    label = ""
                )
                Icon(
                    imageVector = if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                    contentDescription = "Control",
                    modifier = Modifier.size(24.dp),
                    tint = pn.textSecondary
                )
            }
        }
        AnimatedVisibility(
            visible = expanded,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut()
        ) {
            Column(modifier = Modifier.padding(top = 12.dp)) {
                // The explanation is switched on enabled only, not on status. So the same text
                // shows whether the auto-mode is waiting, running or sleeping.
                Text(
                    text = if (enabled) {
                        "Your listing toggles automatically based on WiFi. The provider only runs on your home network \u2014 traffic stops when you leave."
                    } else {
                        "Enable to let the provider start on any trusted WiFi network and stop when you leave. The marketplace listing activates/deactivates accordingly."
                    },
                    color = pn.textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
