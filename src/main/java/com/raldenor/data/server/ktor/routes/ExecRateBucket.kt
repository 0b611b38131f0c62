package com.raldenor.data.server.ktor.routes

/**
 * Tracks exec rate within a time window for rate limiting.
 */
internal data class ExecRateBucket(
    var windowStartMs: Long,
    var count: Int,
)
