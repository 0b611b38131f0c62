package com.raldenor.feature.investor_cabinet.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.model.response.investor.MarketListingResponse
import com.raldenor.feature.investor_cabinet.R

// Draws one market listing as a redesign block with its share percentage, price and
// status, and an optional trailing action.
@Composable
private fun MarketListingCard(
    listing: MarketListingResponse,
    action: (@Composable () -> Unit)?,
) {
    val semantic = PNSemanticTheme.colors
    // Matching is exact and case-sensitive on safeStatus, so only "open" and "sold" get their own
    // colours; any other value, including unknown ones, shows in the error colour.
    val statusColor = when (listing.safeStatus) {
        "open" -> semantic.success
        "sold" -> semantic.textSecondary
        else -> semantic.error
    }
    PNRedesignBlock {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // Weight makes the text column take the leftover width, so the action stays at the
            // trailing edge instead of being pushed off.
            Column(Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.investor_market_share_percent, listing.sharePercent),
                    style = PNRedesignTypography.infoNote,
                    color = semantic.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = stringResource(R.string.investor_market_price, listing.priceUsd),
                    style = PNRedesignTypography.hint,
                    color = semantic.textPrimary,
                )
                Spacer(Modifier.height(2.dp))
                // Shows the raw status, not a localized string; uppercase() is locale-invariant,
                // so "open" always renders as "OPEN".
                Text(
                    text = listing.safeStatus.uppercase(),
                    style = PNRedesignTypography.label,
                    color = statusColor,
                    fontWeight = FontWeight.Medium,
                )
            }
            // The gap is added only with an action, leaving no stray trailing space without one.
            if (action != null) {
                Spacer(Modifier.width(8.dp))
                action()
            }
        }
    }
}
