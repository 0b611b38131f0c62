/*
 * Orders auctions by currentPrice, cheapest first, using compareValues on the price's natural
 * ordering.
 */
package com.raldenor.feature.referral.viewmodel

import com.raldenor.domain.referral.model.ReferralAuction

class AuctionPriceAscComparator : Comparator<ReferralAuction> {
    override fun compare(a: ReferralAuction, b: ReferralAuction): Int {
        return compareValues(a.currentPrice, b.currentPrice)
    }
}
