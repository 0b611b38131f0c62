/*
 * Wraps the rank list; without SerializedName, the JSON key is ranks.
 */
package com.raldenor.core.network.model.referral

data class RanksResponse(
    val ranks: List<ReferralRankResponse>
)
