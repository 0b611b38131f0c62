/*
 * Once a retry deadline elapses, resumes polling if the same user's retry is still pending while
 * in the foreground.
 */
package com.raldenor.feature.referral.memguard

import android.os.SystemClock
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlin.ranges.coerceAtLeast

internal suspend fun MemGuardViewModel.armRetry(deadline: Long, user: String) {
    delay((deadline - SystemClock.elapsedRealtime()).coerceAtLeast(0L))
    // These three checks make a cancelled, replaced or backgrounded retry do nothing.
    if (foreground && retryDeadline == deadline && retryOwner == user) {
        retryDeadline = null; mutableState.update { it.copy(paymentValidUntilElapsedMillis = null) }; schedulePoll()
    }
}
