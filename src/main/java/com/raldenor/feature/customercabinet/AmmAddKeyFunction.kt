/*
 * Adapts the view model's ammAddKey into a String-to-IntentIdempotencyKey function, delegating
 * each call unchanged.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.data.idempotency.IntentIdempotencyKey

private class AmmAddKeyFunction(
    private val receiver: WalletViewModel,
) : (String) -> IntentIdempotencyKey {
    override fun invoke(request: String) = receiver.ammAddKey(request)
}
