/*
 * Renders one button whose tap sends ReferralIntent.OpenMarket through onIntent; the item keeps no
 * state of its own.
 */
package com.raldenor.feature.referral.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.feature.referral.R
import com.raldenor.feature.referral.ReferralIntent

/**
 * Dashboard item with the full-width button that opens the market.
 */
internal class MarketButtonItem(
    private val onIntent: (ReferralIntent) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The label is resolved from string resources during composition, so it follows the
        // current configuration's locale, and fillMaxWidth stretches the button across the item.
        PNRedesignButton(
            text = stringResource(R.string.referral_market_button),
            onClick = { onIntent(ReferralIntent.OpenMarket) },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
