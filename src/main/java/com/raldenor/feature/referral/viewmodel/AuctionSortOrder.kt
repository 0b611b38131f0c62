package com.raldenor.feature.referral.viewmodel

/** Client-side sort order for the auctions list. */
enum class AuctionSortOrder {
    NEWEST,         // startedAt DESC
    PRICE_ASC,      // currentPrice ASC (cheapest first)
    PRICE_DESC,     // currentPrice DESC (most expensive first)
    /**
     * Auctions with no endsAt come last, as AuctionEndsAtComparator orders them.
     */
    ENDING_SOON     // endsAt ASC (most urgent first)
}
