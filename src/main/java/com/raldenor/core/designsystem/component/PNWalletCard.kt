/*
 * Renders a full-width, rounded, tappable card that shows one wallet's link state, choosing its
 * colors, icon, label, sub-line and action hint from walletAddress and isPending. In each of these
 * choices the pending check comes first, so a pending change overrides both the bound and unbound
 * looks. Every tap calls onClick, whatever the state. The bound sub-line passes the address
 * through truncateAddr, which keeps its head and tail around an ellipsis.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNFonts

/**
 * Tappable wallet card.
 *
 * States:
 * - Not bound: "Wallet not linked" with a "Link →" hint
 * - Bound: truncated address in a mono font
 * - Pending change: freeze countdown, when one is given
 */
@Composable
fun PNWalletCard(
    walletAddress: String?,
    isPending: Boolean = false,
    pendingCountdown: String? = null,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A blank address such as "   " counts as unbound, the same as null, so whitespace never shows
    // as an address.
    val isBound = !walletAddress.isNullOrBlank()
    val colors = MaterialTheme.colorScheme

    // The container tint comes from isPending first, then from binding. A bound wallet that is
    // also pending gets the tertiary tint, not the surfaceVariant one.
    val containerColor: Color = when {
        isPending -> colors.tertiary.copy(alpha = 0.08f)
        !isBound -> colors.errorContainer.copy(alpha = 0.3f)
        else -> colors.surfaceVariant.copy(alpha = 0.5f)
    }
    // The border follows the same precedence as the container, at a stronger alpha (0.25 against
    // 0.08 or 0.3), so the edge stays visible against its own fill.
    val borderColor: Color = when {
        isPending -> colors.tertiary.copy(alpha = 0.25f)
        !isBound -> colors.error.copy(alpha = 0.25f)
        else -> colors.outline.copy(alpha = 0.15f)
    }

    // The border and the Surface both use a 12.dp rounded shape, so the outline follows the
    // rounded corners of the fill. The clickable makes the whole card one tap target.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .border(
                width = 1.dp,
                color = borderColor,
                shape = RoundedCornerShape(12.dp),
            )
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = containerColor,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Wallet icon
            Icon(
                imageVector = if (!isBound && !isPending) Icons.Outlined.Warning else Icons.Outlined.AccountBalanceWallet,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = when {
                    // The tint follows the same order as the background. The Warning icon is shown
                    // only when the wallet is unbound and not pending.
                    isPending -> colors.tertiary
                    !isBound -> colors.error
                    else -> colors.onSurfaceVariant
                },
            )

            Spacer(Modifier.width(12.dp))

            // Content
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Label
                Text(
                    text = when {
                        isPending -> "Wallet change in progress"
                        !isBound -> "Wallet not linked"
                        else -> "BSC Wallet"
                    },
                    color = colors.onSurface,
                    style = MaterialTheme.typography.labelLarge,
                )

                // Sub-line
                when {
                    // A pending change with a null countdown does not match here. It falls through
                    // to the address line if the wallet is bound, or to the link prompt if not,
                    // while the label above still reads as in progress.
                    isPending && pendingCountdown != null -> {
                        Text(
                            text = "Freeze: $pendingCountdown",
                            color = colors.tertiary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    isBound -> {
                        // isBound is a separate val, so walletAddress is not smart-cast to
                        // non-null here, and the elvis only satisfies the type. A 42-character
                        // address keeps its first 8 and last 6 characters around "…", giving 15
                        // characters.
                        Text(
                            text = truncateAddr(walletAddress ?: ""),
                            color = colors.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall.copy(
                                fontFamily = PNFonts.mono,
                            ),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                    else -> {
                        // This prompt appears only for an unbound wallet that is not pending, or
                        // for a pending one with no countdown.
                        Text(
                            text = "Tap to link your BSC wallet",
                            color = colors.error.copy(alpha = 0.8f),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }

            // Action hint
            Text(
                text = when {
                    // A bare arrow is shown only for a bound wallet that is not pending. Any
                    // pending state shows "Link →", even when an address is bound.
                    isBound && !isPending -> "→"
                    else -> "Link →"
                },
                color = when {
                    // The hint color follows the icon's precedence but uses primary in place of
                    // onSurfaceVariant for the plain bound state.
                    isPending -> colors.tertiary
                    !isBound -> colors.error
                    else -> colors.primary
                },
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/** Shortens an address to its first 8 and last 6 characters; shorter than 14 stays as is. */
private fun truncateAddr(addr: String): String =
    if (addr.length < 14) addr
    else "${addr.take(8)}…${addr.takeLast(6)}"
