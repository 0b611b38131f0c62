/*
 * Sets the captured message as the reply target by sending a SetReplyTo intent.
 */
package com.raldenor.feature.inbox

private class ReplyToMessageAction(
    private val onIntent: ((InboxIntent) -> Unit),
    private val message: ChatMessageUi
) : Function0<Unit> {
    override fun invoke() {
        onIntent(InboxIntent.SetReplyTo(message))
    }
}
