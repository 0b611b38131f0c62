/*
 * Turns a picked emoji into an AddReaction intent for the captured conversation and message,
 * delivered through onIntent.
 */
package com.raldenor.feature.inbox

private class AddReactionAction(
    private val onIntent: ((InboxIntent) -> Unit),
    private val selectedConversation: ConversationUi,
    private val msg: ChatMessageUi
) : Function1<String, Unit> {
    override fun invoke(emoji: String) {
        onIntent(InboxIntent.AddReaction(selectedConversation.id, msg.id, emoji))
    }
}
