package com.raldenor.feature.investor_cabinet.market

/** An unconfirmed buy that can be checked again: the listing and the payment currency. */
data class MarketBuyRetry(
    val listingId: String,
    val paymentCurrency: String,
)
