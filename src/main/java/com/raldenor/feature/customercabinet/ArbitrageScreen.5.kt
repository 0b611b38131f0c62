package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.raldenor.core.data.repository.ArbitragePairRate
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.localPNRedesignColors
import com.raldenor.core.designsystem.theme.localPNRedesignStrokes

@Composable
private fun ArbitragePairBoard(
    rates: List<ArbitragePairRate>,
    updatedAt: String,
    unavailable: Boolean,
    stale: Boolean,
) {
    val c = localPNRedesignColors.current
    val s = localPNRedesignStrokes.current
    val density = LocalConfiguration.current
    // Width breakpoints: 720 dp and up gives three columns, 600 to 719 gives two, and anything
    // narrower gives one.
    val columns =
        when {
            density.screenWidthDp >= 720 -> 3
            density.screenWidthDp >= 600 -> 2
            else -> 1
        }
    // Pairs with equal order fall back to their "base/quote" text, so they always appear in the
    // same alphabetical sequence.
    val present =
        rates
            .map(::presentArbitragePair)
            .sortedWith(compareBy<PresentedArbitragePair> { it.order }.thenBy { "${it.base}/${it.quote}" })

    PNRedesignBlock(
        strokeColor = s.light,
    ) {
        // The update time appears only alongside pairs, so an empty board shows no timestamp.
        val updatedLabel =
            if (present.isNotEmpty()) {
                stringResource(
                    R.string.arbitrage_pair_rates_updated,
                    formatArbitrageUpdatedTime(updatedAt),
                )
            } else {
                null
            }
        // A single column stacks the title above the time; wider layouts put them on one line at
        // opposite ends.
        if (columns == 1) {
            Column(
                verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    stringResource(R.string.arbitrage_pair_rates_title),
                    style = PNRedesignTypography.blockName,
                    color = c.textPrimary,
                    fontWeight = FontWeight.Bold,
                )
                if (updatedLabel != null) {
                    Text(
                        updatedLabel,
                        style = PNRedesignTypography.hint,
                        color = c.textNote,
                    )
                }
            }
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(R.string.arbitrage_pair_rates_title),
                    style = PNRedesignTypography.blockName,
                    color = c.textPrimary,
                    fontWeight = FontWeight.Bold,
                )
                if (updatedLabel != null) {
                    Text(
                        updatedLabel,
                        style = PNRedesignTypography.hint,
                        color = c.textNote,
                    )
                }
            }
        }
        Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
        // With no pairs, unavailable selects the failure text; otherwise the block reads as still
        // loading.
        if (present.isEmpty()) {
            Text(
                stringResource(
                    if (unavailable) R.string.arbitrage_pair_rates_unavailable else R.string.arbitrage_pair_rates_loading,
                ),
                style = PNRedesignTypography.hint,
                color = c.textNote,
            )
        } else {
            // Stale rates stay on screen with the loading hint above them, and each tile is told
            // it is stale.
            if (stale) {
                Text(
                    stringResource(R.string.arbitrage_pair_rates_loading),
                    style = PNRedesignTypography.hint,
                    color = c.textNote,
                )
                Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
            }
            // Rows hold up to columns tiles each. Five pairs at three columns give rows of three
            // and two, and the last row is padded with one spacer.
            present.chunked(columns).forEach { row ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = PNRedesignSpacing.gapXSmall),
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                    verticalAlignment = Alignment.Top,
                ) {
                    row.forEach { pair ->
                        ArbitragePairTile(
                            pair = pair,
                            stale = stale,
                            modifier = Modifier.weight(1f),
                        )
                    }
                    // Pad a short last row so its tiles keep the same width as full rows.
                    repeat(columns - row.size) {
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}
