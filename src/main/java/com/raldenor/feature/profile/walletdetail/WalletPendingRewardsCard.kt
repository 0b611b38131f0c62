/*
 * Renders a full-width card with the pending reward balance in PNODE rounded to two decimals, a
 * USD estimate only when a price is supplied, and two explanatory hint lines. Primary and
 * secondary text colours come from the caller, while the clock icon takes its warning tint from
 * the semantic theme.
 */
package com.raldenor.feature.profile.walletdetail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.profile.R
import java.math.BigDecimal
import java.math.RoundingMode

@Composable
fun PendingRewardsCard(
    pendingRewards: BigDecimal,
    priceUsd: BigDecimal?,
    @Suppress("UNUSED_PARAMETER") _isDarkTheme: Boolean,
    textPrimary: Color,
    textSecondary: Color,
) {
    val colors = PNSemanticTheme.colors
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Icon(
                    imageVector = Icons.Default.AccessTime,
                    contentDescription = "Rewards",
                    modifier = Modifier.size(20.dp),
                    tint = colors.warning,
                )
                Text(
                    text = stringResource(R.string.wallet_pending_withdrawal),
                    color = textSecondary,
                    style = PNRedesignTypography.blockName,
                )
            }
            // On an empty Spacer, top padding alone still produces a 4 dp vertical gap.
            Spacer(modifier = Modifier.padding(top = 4.dp))
            // HALF_UP at scale 2 turns 12.345 into 12.35 and pads 3 to 3.00. The tnum and lnum
            // font features request tabular lining digits, so the digits keep equal widths as the
            // value changes.
            Text(
                text = "${pendingRewards.setScale(2, RoundingMode.HALF_UP)} PNODE",
                color = textPrimary,
                style = PNRedesignTypography.blockName.copy(fontWeight = FontWeight.Bold, fontFamily = PNFonts.ui, fontFeatureSettings = "tnum, lnum"),
            )
            // With no price the approximate USD line is skipped entirely, and the hints follow
            // straight after the PNODE amount.
            if (priceUsd != null) {
                // BigDecimal multiplication adds the two scales, so 12.5 × 0.40 gives 5.000.
                // Rounding for display is left to formatUsd.
                val usdValue = pendingRewards.multiply(priceUsd)
                Text(
                    text = "≈ ${formatUsd(usdValue)}",
                    color = textSecondary,
                    style = PNRedesignTypography.hint,
                )
            }
            Spacer(modifier = Modifier.padding(top = 4.dp))
            Text(
                text = stringResource(R.string.wallet_withdraw_description),
                color = textSecondary,
                style = PNRedesignTypography.hint,
            )
            Text(
                text = stringResource(R.string.wallet_withdraw_prereq),
                color = textSecondary,
                style = PNRedesignTypography.hint,
            )
        }
    }
}
