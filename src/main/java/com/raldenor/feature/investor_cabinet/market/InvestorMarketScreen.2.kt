package com.raldenor.feature.investor_cabinet.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.network.model.response.investor.MarketListingResponse
import com.raldenor.feature.investor_cabinet.R

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BrowseTab(
    isLoading: Boolean,
    listings: List<MarketListingResponse>,
    error: String?,
    onRetry: () -> Unit,
    onBuy: (MarketListingResponse) -> Unit
) {
    // The pull indicator only shows while refreshing a non-empty list; the first load uses the centered indicator.
    PullToRefreshBox(
        isRefreshing = isLoading && listings.isNotEmpty(),
        onRefresh = onRetry,
        modifier = Modifier.fillMaxSize()
    ) {
        // Branch order matters. The first-load spinner wins over an error, and an error replaces
        // the list even when earlier listings are still present.
        when {
            isLoading && listings.isEmpty() -> {
                Box(modifier = Modifier.fillMaxSize()) {
                    PNRedesignLoadingIndicator(modifier = Modifier.align(Alignment.Center))
                }
            }
            // Retrying here and pulling to refresh both call the same onRetry callback.
            error != null -> ErrorState(error = error, onRetry = onRetry)
            listings.isEmpty() -> EmptyState(stringResource(R.string.investor_market_empty_browse))
            else -> {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall)
                ) {
                    // The leading and trailing spacers pad both ends of the list. Because spacedBy
                    // also adds a gap after this spacer, the first card sits two gapSmall steps
                    // below the top.
                    item {
                        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
                    }
                    // Keys must be unique across listings. Compose throws on a duplicate key, so
                    // two listings sharing a safeId break the list.
                    items(listings, key = { it.safeId }) { listing ->
                        MarketListingCard(
                            listing = listing,
                            onBuy = { onBuy(listing) }
                        )
                    }
                    item {
                        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
                    }
                }
            }
        }
    }
}
