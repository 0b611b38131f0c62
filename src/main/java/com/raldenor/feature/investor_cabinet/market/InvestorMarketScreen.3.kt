package com.raldenor.feature.investor_cabinet.market

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.network.model.response.investor.MarketListingResponse
import com.raldenor.feature.investor_cabinet.R

// Purchases tab: a pull-to-refresh list of listings, a loading
// indicator, an error state or an empty state.
@Composable
private fun PurchasesTab(
    isLoading: Boolean,
    listings: List<MarketListingResponse>,
    error: String?,
    onRetry: () -> Unit,
) {
    PullToRefreshBox(
        // The first load shows a full-screen indicator instead of the refresh spinner.
        isRefreshing = isLoading && listings.isNotEmpty(),
        onRefresh = onRetry,
        modifier = Modifier.fillMaxSize(),
    ) {
        when {
            // Checked first, so a first load shows the indicator even if an error from an earlier
            // attempt is still set.
            isLoading && listings.isEmpty() -> {
                Box(modifier = Modifier.fillMaxSize()) {
                    PNRedesignLoadingIndicator(Modifier.align(Alignment.Center))
                }
            }
            // Checked before the list, so any error hides listings that are already loaded, even
            // while a refresh is running.
            error != null -> {
                ErrorState(error, onRetry)
            }
            listings.isEmpty() -> {
                EmptyState(stringResource(R.string.investor_market_empty_purchases))
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
                ) {
                    // The spacer adds to the spacedBy gap, so each end gets twice gapSmall, e.g.
                    // 8dp gives 16dp.
                    item { Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall)) }
                    // Keys must be unique within the list, since Compose rejects duplicate keys;
                    // they also keep each row's state attached to its listing when the list
                    // changes.
                    items(listings, key = { it.safeId }) { listing ->
                        PurchaseListingItem(listing)
                    }
                    item { Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall)) }
                }
            }
        }
    }
}
