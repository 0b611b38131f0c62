/*
 * Sends a SetReplyTo intent carrying the captured message each time it is invoked.
 */
package com.raldenor.feature.inbox

private class ReplyToMessageItemAction(
    private val onIntent: ((InboxIntent) -> Unit),
    private val msg: ChatMessageUi
) : Function0<Unit> {
    override fun invoke() {
        onIntent(InboxIntent.SetReplyTo(msg))
    }
}
