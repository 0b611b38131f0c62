/*
 * Stores every argument of one ChatViewSection call except the composer, including the UI states,
 * conversation, list state, scope, callbacks, modifier and the change and default masks, so that
 * the call can be replayed later as a restart lambda taking a Composer.
 */
package com.raldenor.feature.inbox

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

// Re-invokes the chat view section with the captured arguments on recomposition.
class InboxChatContentLambda(
    val messagesState: ChatMessagesState,
    val realtimeState: RealtimeUiState,
    val draftState: DraftInputState,
    val editState: EditMessageState,
    val presenceState: PresenceState,
    val voiceState: VoiceRecordingState,
    val outboxState: OutboxQueueState,
    val conversation: ConversationUi,
    val listState: LazyListState,
    val scope: CoroutineScope,
    val enabled: Boolean,
    val text: String,
    val onIntent: (InboxIntent) -> Unit,
    val onClose: () -> Unit,
    val onSend: () -> Unit,
    val onAttach: () -> Unit,
    val transferState: TransferSheetState,
    val modifier: Modifier,
    val `$changed`: Int,
    val `$changed1`: Int,
    val `$default`: Int
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) {
        // Arguments must stay in ChatViewSection's parameter order, with the composer after the
        // modifier and the masks last; the first change mask gets its lowest bit set, which
        // Compose's change-mask convention reads as a forced recomposition, while the second
        // change mask and the default mask pass through unchanged.
        ChatViewSection(
            messagesState,
            realtimeState,
            draftState,
            editState,
            presenceState,
            voiceState,
            outboxState,
            conversation,
            listState,
            scope,
            enabled,
            text,
            onIntent,
            onClose,
            onSend,
            onAttach,
            transferState,
            modifier,
            composer,
            `$changed` or 1,
            `$changed1`,
            `$default`
        )
    }
}
