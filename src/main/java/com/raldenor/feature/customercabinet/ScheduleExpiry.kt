/*
 * Waits until a preview's deadline, then marks the attempt expired only if it is still ready with
 * that preview.
 */
package com.raldenor.feature.customercabinet

import kotlinx.coroutines.delay

internal suspend fun ReadOnlyOrdersViewModel.scheduleExpiry(
    readyUntil: Long,
    rev: Long,
    token: Long,
    previewId: String,
) {
    // A past deadline waits zero: readyUntil 500 at time 800 gives -300, coerced to 0.
    delay((readyUntil - monotonicMs().toLong()).coerceAtLeast(0L))
    if (rev != revision || token != previewToken) return
    val live = mutableState.value.live ?: return
    if (live.attempt != SimpleLiveAttempt.READY || live.preview?.previewId != previewId) return
    livePlaceKey = null
    updateLive { it.copy(attempt = SimpleLiveAttempt.EXPIRED, preview = null) }
}
