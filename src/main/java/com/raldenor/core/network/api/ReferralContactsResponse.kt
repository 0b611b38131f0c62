/*
 * Pairs an optional sponsor contact with the list of referral contacts.
 */
package com.raldenor.core.network.api

data class ReferralContactsResponse(
    val sponsor: ReferralContactDto?,
    val referrals: List<ReferralContactDto>,
)
