package com.raldenor.core.common.referral

/**
 * Failure of a pending-referral operation; code names the reason (for example "actor_changed").
 */
class PendingReferralException(val code: String) : Exception(code)
