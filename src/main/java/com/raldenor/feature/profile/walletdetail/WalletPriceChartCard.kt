/*
 * Draws the wallet price card for the profile wallet detail screen: a title row with a green dot
 * and "live" badge, then one 120 dp content area. The caller owns all state and passes in the
 * loading flag, price history, connection flag and error text. Each recomposition picks one
 * content state from these inputs: shimmer, line chart, or a centered message.
 */
package com.raldenor.feature.profile.walletdetail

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.PNMiniChart
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.shimmer.shimmerEffect
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.profile.PricePoint
import com.raldenor.feature.profile.R

/**
 * Title and badge text use the caller's textPrimary and textSecondary colors, while the dot takes
 * its color from the semantic theme's success color.
 */
@Composable
internal fun PriceChartCard(
    priceHistory: List<PricePoint>,
    isLoading: Boolean,
    isWalletConnected: Boolean,
    errorMessage: String?,
    @Suppress("UNUSED_PARAMETER") _isDarkTheme: Boolean,
    textPrimary: Color,
    textSecondary: Color,
) {
    val colors = PNSemanticTheme.colors

    // The 16 dp padding sits inside the redesign block, so the title row and the chart area share
    // the same inset.
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.wallet_price_chart_title),
                    fontWeight = FontWeight.Bold,
                    color = textPrimary,
                    style = PNRedesignTypography.blockName,
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The 4 dp corner radius is half the 8 dp size, so the box draws as a filled
                    // circle.
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .background(colors.success, RoundedCornerShape(4.dp)),
                    )
                    Text(
                        text = stringResource(R.string.wallet_live_badge),
                        color = textSecondary,
                        style = PNRedesignTypography.hint,
                    )
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            // The branches are checked in order, so loading wins even when history is already
            // present: a refresh shows shimmer instead of the previous chart.
            when {
                isLoading -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(120.dp)
                            .shimmerEffect(),
                    )
                }
                priceHistory.isNotEmpty() -> {
                    // Only the price values reach the chart, in list order; any other PricePoint
                    // fields are not used here.
                    val prices = priceHistory.map { it.price }
                    PNMiniChart(
                        prices = prices,
                        modifier = Modifier.fillMaxWidth(),
                        height = 120.dp,
                        strokeWidth = 2.5f,
                    )
                }
                else -> {
                    // Only the first matching case is used. A disconnected wallet with
                    // errorMessage "timeout" shows the no-address string, not "timeout".
                    val errorText = when {
                        !isWalletConnected -> stringResource(R.string.wallet_chart_no_address)
                        // A blank error such as "  " fails this check and falls through to the
                        // no-data string.
                        !errorMessage.isNullOrBlank() -> errorMessage
                        else -> stringResource(R.string.wallet_chart_no_data)
                    }
                    // This box is 120 dp tall, the same as the shimmer and the chart, so the card
                    // keeps one height across all three states.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(120.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = errorText,
                            color = textSecondary,
                            style = PNRedesignTypography.infoNote,
                        )
                    }
                }
            }
        }
    }
}
