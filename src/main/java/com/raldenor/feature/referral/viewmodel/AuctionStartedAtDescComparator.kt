/*
 * Orders auctions newest first by passing startedAt to compareValues in reversed order.
 */
package com.raldenor.feature.referral.viewmodel

import com.raldenor.domain.referral.model.ReferralAuction

class AuctionStartedAtDescComparator : Comparator<ReferralAuction> {
        override fun compare(a: ReferralAuction, b: ReferralAuction): Int =
            compareValues(b.startedAt, a.startedAt)
    }
