/*
 * Records a pending deletion by writing the captured conversation id and message id as one pair
 * into shared Compose state, replacing any earlier pair.
 */
package com.raldenor.feature.inbox

import androidx.compose.runtime.MutableState

private class PendingDeleteAction(
    private val selectedConversation: ConversationUi,
    private val message: ChatMessageUi,
    private val pendingDeleteIds: MutableState<Pair<String, String>?>
) : Function0<Unit> {
    override fun invoke() {
        pendingDeleteIds.value = selectedConversation.id to message.id
    }
}
