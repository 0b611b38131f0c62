/*
 * Converts a rate-limit failure's cooldown seconds into a suspend delay, then nulls
 * sendCooldownUntilMillis in the delegate's shared state.
 */
package com.raldenor.feature.inbox

import com.raldenor.feature.inbox.usecase.SendMessageUseCase
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal suspend fun InboxMessageSendDelegate.applyRateLimitCooldown(e: Throwable) {
    // Waits out the rate-limit cooldown, then clears the draft's cooldown state.
    val cooldownMs = (e as SendMessageUseCase.RateLimitException).cooldownSeconds * 1_000L
    delay(cooldownMs)
    state.update {
        it.copy(
            draftInputState = it.draftInputState.copy(
                sendCooldownUntilMillis = null
            )
        )
    }
}
