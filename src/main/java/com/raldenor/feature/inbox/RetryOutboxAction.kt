/*
 * Sends the argument-free RetryOutbox intent through onIntent on each call.
 */
package com.raldenor.feature.inbox

private class RetryOutboxAction(
    private val onIntent: ((InboxIntent) -> Unit)
) : Function0<Unit> {
    override fun invoke() {
        onIntent(InboxIntent.RetryOutbox)
    }
}
