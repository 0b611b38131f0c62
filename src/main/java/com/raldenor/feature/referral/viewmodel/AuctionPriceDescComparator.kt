/*
 * Orders auctions by currentPrice, most expensive first, by passing the arguments to compareValues
 * in swapped order.
 */
package com.raldenor.feature.referral.viewmodel

import com.raldenor.domain.referral.model.ReferralAuction

class AuctionPriceDescComparator : Comparator<ReferralAuction> {
        override fun compare(a: ReferralAuction, b: ReferralAuction): Int =
            compareValues(b.currentPrice, a.currentPrice)
    }
