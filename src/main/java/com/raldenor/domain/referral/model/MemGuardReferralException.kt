/*
 * Exception whose message is its code, with optional HTTP status, retry delay in seconds, user,
 * actor and cause.
 */
package com.raldenor.domain.referral.model

class MemGuardReferralException(
    val code: String,
    val httpStatus: Int? = null,
    val retryAfterSeconds: Long? = null,
    val userId: String? = null,
    cause: Throwable? = null,
    val actorId: String? = null,
) : Exception(code, cause)
