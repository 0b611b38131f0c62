/*
 * Orders auctions by end time, earliest first, and treats a missing endsAt as Instant.MAX so those
 * auctions sort after every dated one.
 */
package com.raldenor.feature.referral.viewmodel

import com.raldenor.domain.referral.model.ReferralAuction

import java.time.Instant

class AuctionEndsAtComparator : Comparator<ReferralAuction> {
        override fun compare(a: ReferralAuction, b: ReferralAuction): Int {
            // Null endsAt sorts last
            val aEnd = a.endsAt ?: Instant.MAX
            val bEnd = b.endsAt ?: Instant.MAX
            return compareValues(aEnd, bEnd)
        }
    }
