/*
 * Renders a speed-test and ping summary card in Compose: two speed gauges for download and upload,
 * a tinted row with ping, packet loss and quality, an optional last-test timestamp, and a
 * full-width button that starts a test. SpeedAndPingCard holds no state of its own. The caller
 * supplies every reading and the callback, and the card works out display choices from them, such
 * as whether results exist and whether trend arrows appear. SpeedGaugeItem draws each gauge and
 * swaps its icon for a loading indicator while a test runs. MetricItem, a RowScope extension,
 * takes an equal weighted share of the metric row. Formatting and colour choice go to helpers such
 * as formatSpeedValue and getPingColor, which receive the raw values.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.NetworkCheck
import androidx.compose.material.icons.filled.NetworkPing
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.R
import com.raldenor.core.connectivity.model.NetworkQuality
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingSize
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

import java.util.Locale

/**
 * Speed and ping metrics card: download/upload speeds, ping, packet loss,
 * network quality, last speed-test time and the speed-test button.
 */
@Composable
fun SpeedAndPingCard(
    downloadMbps: Double,
    uploadMbps: Double,
    pingMs: Long,
    packetLossPercent: Double,
    networkQuality: NetworkQuality,
    lastSpeedTestTime: Long,
    isSpeedTestRunning: Boolean,
    prevDownloadMbps: Double,
    prevUploadMbps: Double,
    onRunSpeedTest: () -> Unit
) {
    // Any positive lastSpeedTestTime counts as a completed test. A value of 0 or less hides the
    // timestamp row and replaces packet loss with a dash. Ping does not use this flag.
    val hasResults = lastSpeedTestTime > 0
    // A single flag covers both gauges. If prevDownloadMbps is 0 and prevUploadMbps is 5, it is
    // still true, so the download gauge also gets a trend, compared against 0. Only when both
    // previous speeds are 0 or less do both gauges drop their trend.
    val hasPrevResults = prevDownloadMbps > 0 || prevUploadMbps > 0
    PNRedesignBlock {
        // ── Download / Upload speed indicators ─────────────

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // The accent colour applies only when downloadMbps > 0, so a measured 0.0 looks the
            // same as no result. trendIcon and trendColor are set or nulled together because
            // SpeedGaugeItem draws the arrow only when both are non-null.
            SpeedGaugeItem(
                label = stringResource(R.string.network_download),
                value = downloadMbps,
                icon = Icons.Default.CloudDownload,
                color = if (downloadMbps > 0) {
                    PNSemanticTheme.colors.accent
                } else {
                    PNSemanticTheme.colors.textMuted
                },
                isRunning = isSpeedTestRunning,
                trendIcon = if (hasPrevResults) {
                    getTrendIcon(downloadMbps, prevDownloadMbps)
                } else {
                    null
                },
                trendColor = if (hasPrevResults) {
                    getTrendColor(downloadMbps, prevDownloadMbps, true)
                } else {
                    null
                }
            )
            // Mirrors the download gauge with the upload values, using the success colour instead
            // of accent.
            SpeedGaugeItem(
                label = stringResource(R.string.network_upload),
                value = uploadMbps,
                icon = Icons.Default.CloudUpload,
                color = if (uploadMbps > 0) {
                    PNSemanticTheme.colors.success
                } else {
                    PNSemanticTheme.colors.textMuted
                },
                isRunning = isSpeedTestRunning,
                trendIcon = if (hasPrevResults) {
                    getTrendIcon(uploadMbps, prevUploadMbps)
                } else {
                    null
                },
                trendColor = if (hasPrevResults) {
                    getTrendColor(uploadMbps, prevUploadMbps, true)
                } else {
                    null
                }
            )
        }

        Spacer(Modifier.height(16.dp))

        // ── Ping, packet loss, quality row ──────────────────

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(PNSemanticTheme.colors.surfaceHover.copy(alpha = 0.5f))
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // When pingMs is 0 or negative, the value becomes an em dash and the unit an empty
            // string, which makes MetricItem skip its unit text. getPingColor is still called with
            // the raw pingMs in that case.
            MetricItem(
                label = stringResource(R.string.network_ping),
                value = if (pingMs > 0) "$pingMs" else "\u2014",
                unit = if (pingMs > 0) "ms" else "",
                icon = Icons.Default.NetworkPing,
                color = getPingColor(pingMs)
            )
            // The 1 dp by 40 dp divider has no weight, so after the two dividers take their width,
            // the three weighted MetricItems split the rest equally.
            Box(
                modifier = Modifier
                    .width(1.dp)
                    .height(40.dp)
                    .background(PNSemanticTheme.colors.borderDefault.copy(alpha = 0.3f))
            )
            // Gated on hasResults, not on the value, so after a test a loss of 0.0 shows as "0.0"
            // with "%". Locale.US forces a dot separator whatever the device locale, so 2.36
            // renders as "2.4".
            MetricItem(
                label = stringResource(R.string.network_packet_loss),
                value = if (hasResults) String.format(Locale.US, "%.1f", packetLossPercent) else "\u2014",
                unit = if (hasResults) "%" else "",
                icon = Icons.Default.Warning,
                color = getPacketLossColor(packetLossPercent, hasResults)
            )
            Box(
                modifier = Modifier
                    .width(1.dp)
                    .height(40.dp)
                    .background(PNSemanticTheme.colors.borderDefault.copy(alpha = 0.3f))
            )
            // Quality is shown whether or not a test has run, and its empty unit means no unit
            // text is drawn.
            MetricItem(
                label = stringResource(R.string.network_quality_label),
                value = getQualityName(networkQuality),
                unit = "",
                icon = Icons.Default.NetworkCheck,
                color = getQualityColor(networkQuality)
            )
        }

        // ── Last speed-test timestamp ────────────────────────────

        if (hasResults) {
            // This spacer sits inside the hasResults branch, so no gap is left when the timestamp
            // row is hidden.
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.AccessTime,
                    contentDescription = "Metrics",
                    modifier = Modifier.size(14.dp),
                    tint = PNSemanticTheme.colors.textSecondary
                )
                Spacer(Modifier.width(4.dp))
                // The string formatTimestamp builds from lastSpeedTestTime is inserted as the
                // format argument of the network_last_test resource.
                Text(
                    text = stringResource(
                        R.string.network_last_test,
                        formatTimestamp(lastSpeedTestTime)
                    ),
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.hint
                )
            }
        }

        // ── Speed-test button ────────────────────────────────────

        Spacer(Modifier.height(16.dp))
        // The label switches to the running text for as long as isSpeedTestRunning is true.
        val buttonText = if (isSpeedTestRunning) {
            stringResource(R.string.network_speed_test_running)
        } else {
            stringResource(R.string.network_run_speed_test)
        }
        // While a test runs, the button gets enabled = false and loading = true. onRunSpeedTest is
        // passed through unchanged, so the caller both starts the test and flips
        // isSpeedTestRunning.
        PNRedesignButton(
            text = buttonText,
            onClick = onRunSpeedTest,
            modifier = Modifier.fillMaxWidth(),
            enabled = !isSpeedTestRunning,
            loading = isSpeedTestRunning
        )
    }
}

// ── Speed gauge item — M3 Column / Box / Icon ──────────────

@Composable
private fun SpeedGaugeItem(
    label: String,
    value: Double,
    icon: ImageVector,
    color: Color,
    isRunning: Boolean,
    trendIcon: ImageVector? = null,
    trendColor: Color? = null
) {
    // Unlike MetricItem, this column has no weight, so each gauge is as wide as its content and
    // SpaceEvenly spreads the leftover width around the two gauges.
    Column(
        modifier = Modifier.padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Circle with icon — M3 Box
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(color.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center
        ) {
            // While running, only the icon is replaced by the small loading indicator. The circle
            // keeps its tinted background in the gauge colour.
            if (isRunning) {
                PNRedesignLoadingIndicator(size = PNRedesignLoadingSize.Sm)
            } else {
                Icon(
                    imageVector = icon,
                    contentDescription = "Metrics",
                    modifier = Modifier.size(28.dp),
                    tint = color
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        // Value
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Both the number and the unit line below are derived from the same value, through
            // formatSpeedValue and formatSpeedUnit, so the two stay consistent for any reading.
            Text(
                text = formatSpeedValue(value),
                color = color,
                fontWeight = FontWeight.Bold,
                style = PNRedesignTypography.number
            )
            // Both arguments are checked because the caller may pass null for either one. The 4 dp
            // gap is added only when an arrow is actually drawn.
            if (trendIcon != null && trendColor != null) {
                Spacer(Modifier.width(4.dp))
                Icon(
                    imageVector = trendIcon,
                    contentDescription = "Metrics",
                    modifier = Modifier.size(16.dp),
                    tint = trendColor
                )
            }
        }
        // Unit
        Text(
            text = formatSpeedUnit(value),
            color = color.copy(alpha = 0.8f),
            style = PNRedesignTypography.hint
        )
        // Label
        Text(
            text = label,
            color = PNSemanticTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = PNRedesignTypography.label
        )
    }
}

// ── Single metric (ping / loss / quality) — M3 Column ──────

@Composable
private fun RowScope.MetricItem(
    label: String,
    value: String,
    unit: String,
    icon: ImageVector,
    color: Color
) {
    // weight(1f) is only available in RowScope, which is why MetricItem is declared as a RowScope
    // extension. It gives each of the three items the same share of the row.
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Icon
        Icon(
            imageVector = icon,
            contentDescription = "Metrics",
            modifier = Modifier.size(18.dp),
            tint = color
        )
        Spacer(Modifier.height(4.dp))
        // Value and unit
        Row(
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.Start
        ) {
            // Kept to one ellipsized line so a long quality name cannot wrap and make this item
            // taller than its neighbours.
            Text(
                text = value,
                color = color,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = PNRedesignTypography.hint
            )
            // The ping and packet-loss placeholders pass an empty unit, and this check keeps an
            // empty Text and its bottom padding out of the layout.
            if (unit.isNotEmpty()) {
                Text(
                    text = unit,
                    modifier = Modifier.padding(bottom = 2.dp),
                    color = color.copy(alpha = 0.8f),
                    style = PNRedesignTypography.label
                )
            }
        }
        // Label
        Text(
            text = label,
            color = PNSemanticTheme.colors.textSecondary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = PNRedesignTypography.hint
        )
    }
}
