/*
 * Waits until a payment grant's elapsed-realtime deadline passes, then drops that grant from the
 * UI state.
 */
package com.raldenor.feature.referral.memguard

import android.os.SystemClock
import kotlinx.coroutines.delay
import kotlin.ranges.coerceAtLeast

internal suspend fun MemGuardViewModel.armPaymentExpiry(deadline: Long, identity: MemGuardUiIdentity) {
    delay((deadline - SystemClock.elapsedRealtime()).coerceAtLeast(0L))
    // Matching the deadline stops this stale timer from clearing a newer grant.
    update(identity) { state -> if (
        state.paymentValidUntilElapsedMillis != deadline
    ) state else state.withoutPaymentGrant() }
}
