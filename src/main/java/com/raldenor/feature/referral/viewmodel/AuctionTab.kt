package com.raldenor.feature.referral.viewmodel

/** Tabs of the auction screen. */
enum class AuctionTab { MARKET, MY_AUCTIONS, MY_BIDS, HISTORY }
