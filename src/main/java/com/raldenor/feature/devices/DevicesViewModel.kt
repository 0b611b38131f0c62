package com.raldenor.feature.devices

import kotlinx.coroutines.withTimeout

/**
 * 15 seconds; when it runs out, withTimeout throws TimeoutCancellationException.
 */
private const val REQUEST_TIMEOUT_MS = 15_000L
private const val TAG = "DevicesViewModel"

/**
 * Runs [block] and returns its result, failing if it takes longer than [REQUEST_TIMEOUT_MS].
 */
internal suspend fun <T> runRequestWithTimeout(block: suspend () -> T): T =
    withTimeout(REQUEST_TIMEOUT_MS) {
        block()
    }
