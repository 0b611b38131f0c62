/*
 * Renders the user's own market listings inside a pull-to-refresh container; the caller owns all
 * state, passing in loading, listings and error and receiving refresh, retry and cancel through
 * callbacks. The branches are tried in order, so a first load wins over an error, an error hides
 * any listings already held, and only a non-empty list with no error reaches the cards.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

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

// The listings tab switches between a loading indicator, an error, an empty message and the list.
@Composable
internal fun MyListingsTab(
    isLoading: Boolean,
    listings: List<MarketListingResponse>,
    error: String?,
    onRetry: () -> Unit,
    onCancel: (String) -> Unit,
) {
    // The refresh spinner shows only while listings are already on screen, since a first load with
    // an empty list uses the centered indicator instead, so the two never appear together.
    PullToRefreshBox(
        isRefreshing = isLoading && listings.isNotEmpty(),
        onRefresh = onRetry,
        modifier = Modifier.fillMaxSize(),
    ) {
        when {
            isLoading && listings.isEmpty() -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    PNRedesignLoadingIndicator(Modifier.align(Alignment.Center))
                }
            }
            error != null -> {
                ErrorState(error, onRetry)
            }
            listings.isEmpty() -> {
                EmptyState(
                    message = stringResource(R.string.investor_market_empty_mine),
                )
            }
            else -> {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
                ) {
                    // The top and bottom spacers pad the ends of the list, because spacedBy only
                    // adds gaps between items.
                    item { Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall)) }
                    // Rows are keyed by safeId, which is also the id passed to onCancel, so two
                    // listings sharing a safeId would collide as LazyColumn keys.
                    items(
                        items = listings,
                        key = { listing -> listing.safeId },
                    ) { listing ->
                        MyListingCard(
                            listing = listing,
                            onCancel = { onCancel(listing.safeId) },
                        )
                    }
                    item { Spacer(modifier = Modifier.height(PNRedesignSpacing.gapMedium)) }
                }
            }
        }
    }
}
