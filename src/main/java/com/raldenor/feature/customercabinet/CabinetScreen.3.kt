package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * Shows a load failure message with a retry button; the caller supplies the message text and the
 * retry action.
 */
@Composable
private fun CabinetLoadError(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        // Scrolls vertically so a long message and the button stay reachable when the box has
        // little height, instead of being clipped.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(
                    horizontal = PNRedesignSpacing.gapSmall,
                    vertical = PNRedesignSpacing.gapXSmall,
                ),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = message,
                style = PNRedesignTypography.blockName,
                color = LocalPNRedesignColors.current.error,
                textAlign = TextAlign.Center,
            )
            // The width cap must come before fillMaxWidth: the button fills the available width up
            // to 360dp, so it is 360dp on a 400dp-wide column and the full width on a narrower
            // one. In the reverse order, fillMaxWidth fixes the width first and the cap no longer
            // applies.
            PNRedesignButton(
                label = stringResource(R.string.cabinet_error_retry),
                onClick = onRetry,
                modifier = Modifier
                    .widthIn(max = 360.dp)
                    .fillMaxWidth(),
            )
        }
    }
}

/**
 * Groups both trade entries in one accented block.
 */
@Composable
private fun CabinetTradeEntries(
    onNavigateToArbitrage: () -> Unit,
    onNavigateToExchangeOrders: () -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    PNRedesignBlock(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = PNRedesignSpacing.gapSmall),
        accentColor = strokes.accent,
    ) {
        ArbitrageEntryBanner(onNavigateToArbitrage = onNavigateToArbitrage)
        // The faint divider at 25% alpha separates the two entry rows.
        HorizontalDivider(
            modifier = Modifier.padding(vertical = PNRedesignSpacing.gapXSmall),
            color = colors.textNote.copy(alpha = 0.25f),
        )
        ExchangeOrdersEntryBanner(onNavigateToExchangeOrders = onNavigateToExchangeOrders)
    }
}

@Composable
private fun ExchangeOrdersEntryBanner(
    onNavigateToExchangeOrders: () -> Unit,
) {
    CabinetEntryRow(
        icon = Icons.Default.ShowChart,
        title = stringResource(R.string.exchange_orders_entry_title),
        description = stringResource(R.string.exchange_orders_entry_desc),
        actionLabel = stringResource(R.string.exchange_orders_entry_button),
        onClick = onNavigateToExchangeOrders,
    )
}
