/*
 * Starts editing the captured message by sending a StartEditMessage intent through onIntent.
 */
package com.raldenor.feature.inbox

private class StartEditMessageAction(
    private val onIntent: ((InboxIntent) -> Unit),
    private val msg: ChatMessageUi
) : Function0<Unit> {
    override fun invoke() {
        onIntent(InboxIntent.StartEditMessage(msg))
    }
}
