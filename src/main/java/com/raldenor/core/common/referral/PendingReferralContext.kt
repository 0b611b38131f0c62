package com.raldenor.core.common.referral

/**
 * The stored referral state: the candidate codes, the actor the record is bound to (null while
 * unbound) and the record's revision, which every write bumps.
 */
data class PendingReferralContext(
    val candidates: ReferralCandidates,
    val userId: String?,
    val revision: Long,
)
