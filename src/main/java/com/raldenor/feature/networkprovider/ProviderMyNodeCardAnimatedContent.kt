/*
 * Builds the expanded body of a provider node card as a Compose column that runs inside an
 * AnimatedVisibilityScope. Every value it shows comes from constructor parameters, and no state is
 * kept between recompositions. The only outward effect is onBandwidthChange, which the slider
 * fires. Sections run from top to bottom: live session stats or an inactive hint, then a bandwidth
 * slider with its range labels, then a marketplace block that appears only when it is enabled and
 * has something to show.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNGradientSlider
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticColors
import com.raldenor.core.network.model.marketplace.ProviderActiveServerResponse

import java.util.Locale

/**
 * All fields are read-only and set at construction, so the rendered content reflects exactly what
 * the caller passed when building this instance.
 */
internal class ProviderMyNodeCardAnimatedContent(
    private val isProviding: Boolean,
    private val semantic: PNSemanticColors,
    private val maxBandwidthPercent: Int,
    private val onBandwidthChange: (Int) -> Unit,
    private val showMarketplace: Boolean,
    private val totalOrders: Int,
    private val servers: List<ProviderActiveServerResponse>,
    private val isHostingLoading: Boolean,
    private val connectedPeers: Int,
    private val sessionBytesShared: Long,
    private val averageRating: Double,
    private val totalReviews: Int,
) {
    @Composable
    fun AnimatedVisibilityScope.invoke() {
        // spacedBy inserts 16dp between every child, including after the 4dp Spacer, so the first
        // section label sits 4 + 16 = 20dp below the top.
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Spacer(Modifier.height(4.dp))

            // ── Session ──────────────────────────────────────────────────────
            NodeSectionLabel(text = stringResource(R.string.provider_node_session))

            // While the node is providing, the session area shows a tinted stats row. Otherwise it
            // shows only a muted hint, and neither peers nor shared bytes appear.
            if (isProviding) {
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(semantic.success.copy(alpha = 0.08f))
                            .padding(12.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                ) {
                    NodeStatCell(
                        icon = Icons.Default.People,
                        value = connectedPeers.toString(),
                        label = stringResource(R.string.provider_peers),
                    )
                    NodeStatCell(
                        icon = Icons.Default.CloudUpload,
                        value = formatBytes(sessionBytesShared),
                        label = stringResource(R.string.provider_shared),
                    )
                }
            } else {
                Text(
                    stringResource(R.string.provider_node_inactive_hint),
                    style = PNRedesignTypography.hint,
                    color = semantic.textMuted,
                    modifier = Modifier.padding(vertical = 4.dp),
                )
            }

            HorizontalDivider(color = semantic.borderDefault.copy(alpha = 0.15f))

            // ── Resources ────────────────────────────────────────────────────
            NodeSectionLabel(text = stringResource(R.string.provider_node_resources))

            Text(
                stringResource(R.string.network_max_bandwidth, maxBandwidthPercent),
                style = PNRedesignTypography.infoNote,
                color = semantic.textPrimary,
            )
            // The slider only reports changes. Its position follows maxBandwidthPercent, so it
            // moves only when the caller feeds the new value back. The callback truncates with
            // toInt, so a drag to 47.9 reports 47.
            PNGradientSlider(
                value = maxBandwidthPercent.toFloat(),
                onValueChange = { onBandwidthChange(it.toInt()) },
                modifier = Modifier.fillMaxWidth(),
                valueRange = 10f..100f,
            )
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // These labels are literal text matching the 10f..100f slider range, so changing
                // the range means updating both strings.
                Text("10%", style = PNRedesignTypography.hint, color = semantic.textSecondary)
                Text("100%", style = PNRedesignTypography.hint, color = semantic.textSecondary)
            }

            // ── Hosting ──────────────────────────────────────────────────────
            if (showMarketplace && (isProviding || totalOrders > 0 || servers.isNotEmpty())) {
                // This block is reached only when showMarketplace is true and the node is
                // providing, has at least one order or lists at least one server. For example, a
                // node that is not providing, with 0 orders and no servers, hides the whole
                // marketplace block.
                HorizontalDivider(color = semantic.borderDefault.copy(alpha = 0.15f))

                NodeSectionLabel(text = stringResource(R.string.provider_node_marketplace))

                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(semantic.accent.copy(alpha = 0.06f))
                            .padding(12.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                ) {
                    // Orders
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            "$totalOrders",
                            style = PNRedesignTypography.blockName,
                            color = semantic.textPrimary,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(
                            stringResource(R.string.provider_total_orders),
                            style = PNRedesignTypography.hint,
                            color = semantic.textSecondary,
                        )
                    }

                    // Rating
                    if (averageRating > 0) {
                        // This vertical divider and the rating column render only when
                        // averageRating is above zero. A 0.0 rating leaves the orders column alone
                        // in the row.
                        Box(
                            modifier =
                                Modifier
                                    .width(1.dp)
                                    .height(36.dp)
                                    .background(semantic.borderDefault.copy(alpha = 0.3f)),
                        )
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(
                                    Icons.Default.Star,
                                    "Node",
                                    Modifier.size(16.dp),
                                    tint = semantic.warning,
                                )
                                Spacer(Modifier.width(4.dp))
                                Text(
                                    String.format(Locale.US, "%.1f", averageRating),
                                    style = PNRedesignTypography.blockName,
                                    color = semantic.textPrimary,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                            Text(
                                "$totalReviews ${stringResource(R.string.provider_reviews)}",
                                style = PNRedesignTypography.hint,
                                color = semantic.textSecondary,
                            )
                        }
                    }
                }

                // The spinner is drawn below the stats row rather than replacing it, so stale
                // order and rating figures stay visible while hosting data loads.
                if (isHostingLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = semantic.accent,
                        strokeWidth = 2.dp,
                    )
                }

                if (servers.isNotEmpty()) {
                    // The server line appears only when at least one server exists, and it shows
                    // the list size followed by the label, for example "3 " and the resource text.
                    Text(
                        "${servers.size} ${stringResource(R.string.provider_active_servers)}",
                        style = PNRedesignTypography.hint,
                        color = semantic.success,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
            }
        }
    }
}
