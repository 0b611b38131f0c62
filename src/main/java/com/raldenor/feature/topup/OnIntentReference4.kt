/*
 * Wraps a TopupViewModel as a function that passes every intent to onIntent.
 */
package com.raldenor.feature.topup

private class OnIntentReference4(
    private val receiver: TopupViewModel,
) : Function1<TopupIntent, Unit> {
    override fun invoke(intent: TopupIntent) {
        receiver.onIntent(intent)
    }
}
