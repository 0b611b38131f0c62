/*
 * One page of referral earnings, with a total count and a flag for further pages.
 */
package com.raldenor.domain.referral.model

data class EarningsPage(
    val earnings: List<ReferralEarning>,
    val total: Int,
    val hasMore: Boolean,
)
