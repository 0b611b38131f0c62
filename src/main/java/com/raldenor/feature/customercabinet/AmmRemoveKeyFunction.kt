/*
 * Adapts the view model's ammRemoveKey into a String-to-IntentIdempotencyKey function value, and
 * each invoke just delegates to it.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.data.idempotency.IntentIdempotencyKey

private class AmmRemoveKeyFunction(
    private val receiver: WalletViewModel,
) : (String) -> IntentIdempotencyKey {
    override fun invoke(request: String) = receiver.ammRemoveKey(request)
}
