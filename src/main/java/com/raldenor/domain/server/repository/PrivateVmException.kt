package com.raldenor.domain.server.repository

/**
 * Typed failures surfaced by [PrivateVmRepository].
 */
sealed class PrivateVmException(message: String) : RuntimeException(message) {
    /** The service is unavailable. */
    object ServiceUnavailable : PrivateVmException("service unavailable")

    /**
     * Rate-limited. [retryAfterSec] is the retry hint in seconds,
     * or null when none was given.
     */
    class RateLimited(
        val retryAfterSec: Int?,
    ) : PrivateVmException(
            if (retryAfterSec != null) {
                "rate-limited; retry after ${retryAfterSec}s"
            } else {
                "rate-limited"
            },
        )

    /** A non-specialised error response. Carries the raw status code. */
    class Http(
        val code: Int,
        val retryAfterSec: Int? = null,
    ) : PrivateVmException("HTTP $code")

    /**
     * The server returned a response but the body was missing.
     */
    class EmptyBody(
        val operation: String,
    ) : PrivateVmException("$operation returned empty body")

    /**
     * The UFW rule string was rejected; [reason] tells why.
     */
    class InvalidRule(
        val reason: String,
    ) : PrivateVmException("invalid UFW rule: $reason")

    /**
     * A conflict occurred during the call.
     *
     * @param operation Human-readable identifier of the
     *   in-flight call; surfaces in the exception message.
     */
    class Conflict(
        val operation: String,
    ) : PrivateVmException("conflict during $operation")
}
