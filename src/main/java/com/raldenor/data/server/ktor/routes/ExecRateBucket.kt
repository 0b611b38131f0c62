package com.raldenor.data.server.ktor.routes

/**
 * Tracks exec rate within a time window for rate limiting.
 */
private data class ExecRateBucket(
    var windowStartMs: Long,
    var count: Int,
)
