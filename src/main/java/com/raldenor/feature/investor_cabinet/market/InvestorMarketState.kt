package com.raldenor.feature.investor_cabinet.market

import com.raldenor.core.network.model.response.investor.MarketListingResponse
import com.raldenor.core.network.model.response.investor.MarketPriceHintResponse

/** Full marketplace UI state with per-tab loading and error fields. */
data class InvestorMarketState(
    val activeTab: InvestorMarketTab = InvestorMarketTab.BROWSE,
    val listings: List<MarketListingResponse> = emptyList(),
    val myListings: List<MarketListingResponse> = emptyList(),
    val purchases: List<MarketListingResponse> = emptyList(),
    val isListingsLoading: Boolean = false,
    val isMyListingsLoading: Boolean = false,
    val isPurchasesLoading: Boolean = false,
    val listingsError: String? = null,
    val myListingsError: String? = null,
    val purchasesError: String? = null,
    val isBuying: Boolean = false,
    val isListing: Boolean = false,
    val isCancelling: Boolean = false,
    val isPriceHintLoading: Boolean = false,
    val sellPriceHint: MarketPriceHintResponse? = null,
    val actionError: String? = null,
    val actionSuccess: String? = null,
    val unconfirmedRetry: MarketBuyRetry? = null,
    val isCheckingUnconfirmed: Boolean = false,
)
