/*
 * Holds one page of referral earnings with its total, limit and offset.
 */
package com.raldenor.core.network.model.referral

data class ReferralEarningsResponse(
    val earnings: List<ReferralEarningResponse>,
    val total: Int,
    val limit: Int,
    val offset: Int,
)
