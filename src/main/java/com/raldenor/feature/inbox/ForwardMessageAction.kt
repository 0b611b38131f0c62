/*
 * Forwards the captured message by passing a ForwardMessage intent to onIntent when invoked.
 */
package com.raldenor.feature.inbox

private class ForwardMessageAction(
    private val onIntent: ((InboxIntent) -> Unit),
    private val msg: ChatMessageUi
) : Function0<Unit> {
    override fun invoke() {
        onIntent(InboxIntent.ForwardMessage(msg))
    }
}
