/*
 * Renders the expanded body of the provider "my server" card as one vertical column driven
 * entirely by its parameters, with no state of its own. When showHosting is true, a titled hosting
 * section comes first, showing either a small loading indicator or one row per server, followed by
 * a faint divider. A status banner comes next; its tint, dot colour and both texts switch together
 * on isListed, and the same flag gates an animated stats block. A control hint and a full-width
 * marketplace button close the column, with the button forwarding clicks to
 * onNavigateToMarketplace. Because it is an AnimatedVisibilityScope extension, it can only be
 * called from inside an AnimatedVisibility content lambda.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignOutlinedButton
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticColors
import com.raldenor.core.network.model.marketplace.ProviderActiveServerResponse

// Expanded body of the "my server" provider card, shown inside its AnimatedVisibility.
@Composable
internal fun AnimatedVisibilityScope.ProviderMyServerCardContent(
 showHosting: Boolean,
 semantic: PNSemanticColors,
 isListed: Boolean,
 onNavigateToMarketplace: () -> Unit,
 isHostingLoading: Boolean,
 servers: List<ProviderActiveServerResponse>,
 totalOrders: Int,
 activeAssignments: Int,
 totalReviews: Int,
 averageRating: Double,
 redesignColors: PNRedesignColorScheme,
    ) {
            // The outer 12.dp spacing separates the hosting block, banner, hint, stats and button.
            // When showHosting is false, the banner becomes the first child, so no gap or divider
            // is left above it.
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Active servers section
                if (showHosting) {
                    // The tighter 8.dp spacing keeps the hosting title visually grouped with its
                    // loader or server rows.
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(
                            text = stringResource(R.string.provider_hosting_title),
                            style = PNRedesignTypography.blockName,
                            fontWeight = FontWeight.SemiBold,
                            color = semantic.textSecondary,
                        )
                        // Loading takes precedence over data: while isHostingLoading is true,
                        // servers is not drawn even if it is non-empty.
                        if (isHostingLoading) {
                            PNRedesignLoadingIndicator(
                                size = PNRedesignLoadingSize.Sm,
                            )
                        } else {
                            // If servers is empty once loading has finished, only the title
                            // remains, with nothing between it and the divider.
                            for (server in servers) {
                                ActiveServerRow(server = server)
                            }
                        }
                    }
                    // The divider sits outside the hosting column, so it takes the outer 12.dp
                    // gap, and it appears only together with the hosting section.
                    HorizontalDivider(
                        color = semantic.borderDefault.copy(alpha = 0.20f),
                    )
                }

                // Status banner
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(
                            if (isListed) {
                                // The listed state uses a very light success tint (alpha 0.08), so
                                // the banner reads as a soft panel rather than a solid block.
                                semantic.success.copy(alpha = 0.08f)
                            } else {
                                // The unlisted state falls back to a neutral hover surface at 65%
                                // opacity.
                                semantic.surfaceHover.copy(alpha = 0.65f)
                            },
                        )
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // This 10.dp status dot mirrors the banner background choice: the success
                    // colour when listed, muted otherwise.
                    Box(
                        modifier = Modifier
                            .size(10.dp)
                            .clip(CircleShape)
                            .background(
                                if (isListed) semantic.success else semantic.textMuted,
                            ),
                    )
                    // weight(1f) lets the text column take all the width left after the dot and
                    // the 10.dp gap, so long descriptions wrap instead of pushing past the banner
                    // edge.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // The title and the description below are chosen by the same isListed
                        // check, so they always describe the same state.
                        Text(
                            text = if (isListed) {
                                stringResource(R.string.provider_listed_active)
                            } else {
                                stringResource(R.string.provider_listed_inactive)
                            },
                            style = PNRedesignTypography.blockName,
                            color = semantic.textPrimary,
                        )
                        Text(
                            text = if (isListed) {
                                stringResource(R.string.provider_listed_desc)
                            } else {
                                stringResource(R.string.provider_unlisted_desc)
                            },
                            style = PNRedesignTypography.hint,
                            color = semantic.textMuted,
                        )
                    }
                }

                // This hint is shown in both the listed and unlisted states, unlike the stats that
                // follow.
                Text(
                    text = stringResource(R.string.provider_my_server_control_hint),
                    style = PNRedesignTypography.hint,
                    color = semantic.textMuted,
                )

                // Stats (if listed)
                AnimatedVisibility(visible = isListed) {
                    // The stats block receives all counters unchanged; when isListed turns false,
                    // it animates out rather than disappearing at once.
                    ProviderMyServerCardAnimatedContent(
                        semantic = semantic,
                        totalOrders = totalOrders,
                        activeAssignments = activeAssignments,
                        totalReviews = totalReviews,
                        averageRating = averageRating,
                        redesignColors = redesignColors,
                    )
                }

                // Marketplace link
                PNRedesignOutlinedButton(
                    text = stringResource(R.string.provider_view_marketplace),
                    onClick = onNavigateToMarketplace,
                    modifier = Modifier.fillMaxWidth(),
                    size = PNRedesignButtonSize.Sm,
                )
            }
    }
