/*
 * Renders a collapsible card that summarises the user's node while it shares bandwidth. A tappable
 * header row is always composed, holding a status icon, the title and a status dot, and a saved
 * expanded flag decides whether the header also shows a one-line summary or the detailed body
 * appears beneath it. When isProviding is false the body holds only an explanatory hint. Otherwise
 * it holds the bandwidth slider, the session metrics and, when showMarketplace is true, a
 * reputation section. The expanded flag is the only local state, so a bandwidth change leaves
 * through onBandwidthChange and comes back as a new maxBandwidthPercent. NodeSectionLabel and
 * NodeStatCell give every section title and metric tile the same styling.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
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
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Monitor
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.model.marketplace.ProviderActiveServerResponse

/**
 * Stateless apart from the expand toggle: every figure is taken as given on each recomposition,
 * and nothing is computed or cached from it here. The caller must hold the current bandwidth
 * percentage and feed it back after onBandwidthChange fires, or the slider will keep showing the
 * old value.
 */
@Composable
fun ProviderMyNodeCard(
    isProviding: Boolean,
    connectedPeers: Int,
    sessionBytesShared: Long,
    sessionStartTime: Long,
    creditsEarned: Int,
    maxBandwidthPercent: Int,
    onBandwidthChange: (Int) -> Unit,
    servers: List<ProviderActiveServerResponse>,
    isHostingLoading: Boolean,
    totalOrders: Int,
    averageRating: Double,
    totalReviews: Int,
    showMarketplace: Boolean = true,
    modifier: Modifier = Modifier
) {
    // The semantic colour set is read once here and reused by every tint and background in the
    // card.
    val semantic = PNSemanticTheme.colors
    var expanded by rememberSaveable { mutableStateOf(false) }

    // animateContentSize is chained after the caller's modifier. When expanded flips, the summary
    // line is removed and the body is added, and this lets the block's height change animate
    // instead of jumping.
    PNRedesignBlock(modifier = modifier.animateContentSize()) {
        // Header Row (Always visible)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { expanded = !expanded },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The left-hand group keeps the icon, title and summary together, so SpaceBetween in
            // the outer row pushes only the chevron to the far edge.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Tinted with the success colour while providing and textSecondary otherwise, so
                // the node's state is visible even when the card is collapsed.
                Icon(
                    Icons.Default.Dns,
                    contentDescription = "Node",
                    modifier = Modifier.size(20.dp),
                    tint = if (isProviding) semantic.success else semantic.textSecondary
                )
                Column {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(R.string.provider_my_node),
                            style = PNRedesignTypography.blockName,
                            fontWeight = FontWeight.Bold,
                            color = semantic.textPrimary
                        )
                        // The 8dp dot repeats the state in a second way. When inactive it uses
                        // textMuted rather than the icon's textSecondary, so it looks dimmer than
                        // the icon.
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .clip(CircleShape)
                                .background(if (isProviding) semantic.success else semantic.textMuted)
                        )
                    }
                    // The summary appears only while collapsed because the expanded body shows the
                    // same peers and bytes as stat cells. For example, with 3 peers the line reads
                    // "3 " followed by the peers label, a bullet and the formatted byte count.
                    if (!expanded) {
                        Text(
                            text = if (isProviding) {
                                "$connectedPeers ${stringResource(R.string.provider_peers)} • ${formatBytes(sessionBytesShared)}"
                            } else {
                                // When inactive, the header shows the short hint, and the expanded
                                // body shows the longer provider_node_inactive_full text in its
                                // place.
                                stringResource(R.string.provider_node_inactive_hint)
                            },
                            style = PNRedesignTypography.hint,
                            color = semantic.textSecondary
                        )
                    }
                }
            }

            // The chevron has no click handler of its own. Taps anywhere on the header row toggle
            // expanded, and the icon only mirrors the state, pointing up when the card is open.
            Icon(
                if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                contentDescription = "Node",
                modifier = Modifier.size(24.dp),
                tint = semantic.textSecondary
            )
        }

        // Expanded Content
        AnimatedVisibility(
            visible = expanded,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut()
        ) {
            // The 24dp top padding separates the body from the header, and the same 24dp gap
            // separates the body's sections from each other.
            Column(
                verticalArrangement = Arrangement.spacedBy(24.dp),
                modifier = Modifier.padding(top = 24.dp)
            ) {
                // When the node is inactive, the body contains only this text. In that state the
                // slider is not composed, so the card offers no way to change bandwidth.
                if (!isProviding) {
                    Text(
                        text = stringResource(R.string.provider_node_inactive_full),
                        style = PNRedesignTypography.hint,
                        color = semantic.textSecondary
                    )
                } else {
                    // Settings
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Each section starts with a NodeSectionLabel, which keeps the title
                        // styling the same as the metrics and reputation sections.
                        NodeSectionLabel(stringResource(R.string.provider_bandwidth_resources))
                        // The slider gets the caller's current percentage and callback directly,
                        // and the card keeps no copy of the value.
                        NodeBandwidthSlider(
                            maxBandwidthPercent = maxBandwidthPercent,
                            onBandwidthChange = onBandwidthChange
                        )
                    }

                    // Metrics
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        // The session metrics reuse sessionBytesShared and connectedPeers, the
                        // same two values shown in the collapsed summary.
                        NodeSectionLabel(stringResource(R.string.provider_metrics_session))
                        
                        // With SpaceBetween and two children, the data cell sits at the left edge
                        // and the peers cell at the right edge.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // The byte count passes through the same formatBytes call as the
                            // header summary, so both places show an identical string.
                            NodeStatCell(Icons.Default.Cloud, formatBytes(sessionBytesShared), stringResource(R.string.provider_data_shared))
                            // The peer count is shown as a bare integer with no unit, and the unit
                            // is given by the label underneath.
                            NodeStatCell(Icons.Default.Monitor, "$connectedPeers", stringResource(R.string.provider_active_peers))
                        }
                    }

                    // Hosting (hidden)
                    if (false && showMarketplace && servers.isNotEmpty()) {
                        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            NodeSectionLabel(stringResource(R.string.provider_hosting_servers) + " (${servers.size})")
                            
                            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                servers.forEach { s ->
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clip(RoundedCornerShape(12.dp))
                                            .background(semantic.elevated)
                                            .padding(12.dp)
                                    ) {
                                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                            Row(
                                                modifier = Modifier.fillMaxWidth(),
                                                horizontalArrangement = Arrangement.SpaceBetween,
                                                verticalAlignment = Alignment.CenterVertically
                                            ) {
                                                Row(
                                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                                    verticalAlignment = Alignment.CenterVertically,
                                                    modifier = Modifier.weight(1f)
                                                ) {
                                                    Icon(
                                                        Icons.Default.Dns,
                                                        contentDescription = "Node",
                                                        modifier = Modifier.size(18.dp),
                                                        tint = semantic.textSecondary
                                                    )
                                                    Text(
                                                        text = s.displayName,
                                                        style = PNRedesignTypography.hint,
                                                        fontWeight = FontWeight.Bold,
                                                        color = semantic.textPrimary
                                                    )
                                                }
                                                PNStatusPill(
                                                    text = s.status.uppercase(),
                                                    color = when(s.status) {
                                                        "online" -> semantic.success
                                                        "offline" -> semantic.error
                                                        else -> semantic.warning
                                                    }
                                                )
                                            }
                                            
                                            Spacer(modifier = Modifier.height(4.dp))
                                            
                                            Row(
                                                modifier = Modifier.fillMaxWidth(),
                                                horizontalArrangement = Arrangement.SpaceBetween
                                            ) {
                                                Column {
                                                    Text("OUTBOUND", style = PNRedesignTypography.sectionTitle, color = semantic.textSecondary)
                                                    val valOutbound = if (s.serverMode == "outbound_only") stringResource(R.string.provider_enabled) else stringResource(R.string.provider_disabled)
                                                    Text(valOutbound, style = PNRedesignTypography.label, color = semantic.textPrimary)
                                                }
                                                Column(horizontalAlignment = Alignment.End) {
                                                    Text(stringResource(R.string.provider_active_orders).uppercase(), style = PNRedesignTypography.sectionTitle, color = semantic.textSecondary)
                                                    Text("${totalOrders} ACTIVE", style = PNRedesignTypography.label, color = semantic.textPrimary)
                                                }
                                            }
                                            
                                            // Placeholder progress bar at 80%
                                            Spacer(modifier = Modifier.height(4.dp))
                                            Box(
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .height(4.dp)
                                                    .clip(RoundedCornerShape(2.dp))
                                                    .background(semantic.borderSubtle)
                                            ) {
                                                Box(
                                                    modifier = Modifier
                                                        .fillMaxWidth(0.8f)
                                                        .fillMaxHeight()
                                                        .background(semantic.success)
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (false && showMarketplace && !isHostingLoading && servers.isEmpty()) {
                        Text(
                            text = stringResource(R.string.provider_no_hosted_servers),
                            style = PNRedesignTypography.hint,
                            color = semantic.textSecondary
                        )
                    }

                    // Reputation
                    if (showMarketplace) {
                        // Reputation is composed only when showMarketplace is true, which is the
                        // default. Callers that pass false get a body with just the settings and
                        // metrics.
                        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            NodeSectionLabel(stringResource(R.string.provider_reputation))
                            // RatingSummary receives the raw average and review count. No rounding
                            // or formatting of the average happens in this file.
                            RatingSummary(
                                averageRating = averageRating,
                                totalReviews = totalReviews
                            )
                            // The pill text never changes, and only its colour depends on
                            // averageRating, with 4.5 as the threshold: 4.5 or 5.0 gives success,
                            // and 4.49 gives accent. totalReviews is not consulted, so a single
                            // five-star review is enough for the success colour.
                            PNStatusPill(
                                text = stringResource(R.string.provider_reliability),
                                color = if (averageRating >= 4.5) semantic.success else semantic.accent
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shared section heading: SemiBold label style in textSecondary. It reads the theme colours
 * itself, so callers pass only the text.
 */
@Composable
internal fun NodeSectionLabel(text: String) {
    Text(
        text = text,
        style = PNRedesignTypography.label,
        fontWeight = FontWeight.SemiBold,
        color = PNSemanticTheme.colors.textSecondary
    )
}

/**
 * A vertical metric tile with the icon, the value and the label centred on each other. The icon is
 * always tinted with the success colour because the card shows these tiles only while the node is
 * providing.
 */
@Composable
internal fun NodeStatCell(icon: ImageVector, value: String, label: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(icon, contentDescription = "Node", modifier = Modifier.size(20.dp), tint = PNSemanticTheme.colors.success)
        // The 4dp spacer separates the icon from the value, while value and label sit directly
        // against each other as a pair.
        Spacer(modifier = Modifier.height(4.dp))
        // The value uses the bold blockName style, larger than the label's hint style, so the
        // number stands out over its caption.
        Text(value, style = PNRedesignTypography.blockName, fontWeight = FontWeight.Bold, color = PNSemanticTheme.colors.textPrimary)
        Text(label, style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textSecondary)
    }
}
