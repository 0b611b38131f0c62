package com.raldenor.feature.customercabinet

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignTypography

// Tile that shows one arbitrage pair, its live, paused or loading rate status,
// and its current exchange rate.
@Composable
private fun ArbitragePairTile(
    pair: PresentedArbitragePair,
    stale: Boolean,
    modifier: Modifier = Modifier,
) {
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    val shape = RoundedCornerShape(14.dp)

    Column(
        modifier = modifier
            .background(colors.primaryCyan.copy(alpha = 0.045f), shape)
            .border(BorderStroke(1.dp, strokes.light), shape)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "${pair.base} / ${pair.quote}",
                color = colors.textPrimary,
                style = PNRedesignTypography.label,
                fontWeight = FontWeight.Bold,
            )
            // The order matters: stale is checked first, so a paused pair whose rates are still
            // loading shows the loading label, not the paused one.
            val status = when {
                stale -> stringResource(R.string.arbitrage_pair_rates_loading)
                // Only the exact lowercase "paused" counts as paused; any other status value,
                // including an unknown one, is shown as live.
                pair.status == "paused" -> stringResource(R.string.arbitrage_pair_rate_paused)
                else -> stringResource(R.string.arbitrage_pair_rate_live)
            }
            Text(
                text = status,
                color = if (stale || pair.status == "paused") {
                    colors.textNote
                } else {
                    colors.success
                },
                style = PNRedesignTypography.hint,
            )
        }
        // The rate line is shown even while stale or paused, and it is computed only from the
        // pair's two reserves.
        Text(
            text = "1 ${pair.base} = ${formatArbitragePairRate(pair.baseReserve, pair.quoteReserve)} ${pair.quote}",
            color = colors.textPrimary,
            style = PNRedesignTypography.hint,
            fontWeight = FontWeight.Bold,
        )
    }
}
