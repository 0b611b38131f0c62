/*
 * Renders a card listing each native token's node status and reward amounts, with a claim button
 * on rows that have pending rewards. NativeTokensSection builds one NativeTokenRow per token and
 * turns each row's argument-free claim callback into one that reports that token's blockchain id.
 * The caller owns the claiming state: it passes back the id being claimed, and each row works out
 * its own disabled and loading button state by comparing against it. Rows hold no state of their
 * own and read everything straight from the DTO.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.model.response.investor.NativeTokenBalanceDto

/**
 * Investor cabinet — Redesign-styled Native Tokens section.
 *
 * Shows a titled [PNRedesignBlock] with one [NativeTokenRow] per token; the row
 * whose blockchain id matches [claimingBlockchainId] is shown as claiming.
 */
@Composable
fun NativeTokensSection(
    tokens: List<NativeTokenBalanceDto>,
    claimingBlockchainId: String? = null,
    onClaim: (String) -> Unit = {},
) {
    val colors = PNSemanticTheme.colors

    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(PNRedesignSpacing.gapMedium),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Validator Rewards",
                style = PNRedesignTypography.sectionTitle,
                color = colors.textPrimary,
            )
            // A null claimingBlockchainId matches no row, so every button stays enabled. The
            // lambda captures the token so that the parent is told which chain was tapped.
            tokens.forEach { token ->
                NativeTokenRow(
                    token = token,
                    isClaiming = claimingBlockchainId == token.blockchainId,
                    onClaim = { onClaim(token.blockchainId) },
                )
            }
        }
    }
}

@Composable
fun NativeTokenRow(
    token: NativeTokenBalanceDto,
    isClaiming: Boolean = false,
    onClaim: () -> Unit = {},
) {
    val colors = PNSemanticTheme.colors
    // The status match is exact and case-sensitive, so "Online" or any unknown status falls
    // through to the muted colour.
    val statusColor = when (token.nodeStatus) {
        "online" -> colors.success
        "connecting" -> colors.warning
        else -> colors.textMuted
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // weight(1f) gives the name column all the width left over after the amounts column takes
        // its natural width, so long names wrap instead of pushing the amounts off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "${token.blockchainName} (${token.tokenSymbol})",
                style = PNRedesignTypography.blockName,
                color = colors.textPrimary,
            )
            Text(
                text = token.nodeStatus,
                style = PNRedesignTypography.hint,
                color = statusColor,
            )
        }
        Spacer(modifier = Modifier.width(PNRedesignSpacing.gapSmall))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End,
        ) {
            // The format uses the default locale, so the decimal separator may be a comma. For
            // example, 1.5 pending for symbol ABC shows as "1.500000 ABC".
            Text(
                text = "%.6f %s".format(token.rewardsPending, token.tokenSymbol),
                style = PNRedesignTypography.number,
                color = colors.textPrimary,
            )
            // Claimed amounts use four decimals, so 2.5 shows as "Claimed: 2.5000".
            Text(
                text = "Claimed: %.4f".format(token.rewardsClaimed),
                style = PNRedesignTypography.hint,
                color = colors.textMuted,
            )
            // The button appears only when pending rewards are strictly positive, so a value of
            // zero hides it.
            if (token.rewardsPending > 0) {
                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                // While this row is claiming, the button is disabled and shows a spinner, so
                // repeated taps cannot call onClaim again until the caller clears
                // claimingBlockchainId.
                PNRedesignButton(
                    text = "Claim",
                    onClick = onClaim,
                    size = PNRedesignButtonSize.Sm,
                    enabled = !isClaiming,
                    loading = isClaiming,
                )
            }
        }
    }
}
