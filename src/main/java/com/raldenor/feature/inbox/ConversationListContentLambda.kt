/*
 * Holds every argument ConversationListContent takes and forwards them unchanged when invoked, so
 * that composable call can be stored, passed around as a value and run later from composable code.
 */
package com.raldenor.feature.inbox

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Lambda wrapper that calls ConversationListContent with its captured arguments. */
internal class ConversationListContentLambda(private val conversations: List<Conversation>, private val labels: Map<String, ContactDisplayName>, private val onConversationClick: (String) -> Unit, private val onFilterSelected: (ConversationFilter) -> Unit, private val onConversationLongClick: (String) -> Unit, private val content: (context: List<String>, channelId: String?) -> Unit, private val onArchive: (String) -> Unit, private val onMarkRead: (String) -> Unit, private val onRefresh: () -> Unit, private val isLoading: Boolean, private val onCreateConversation: () -> Unit, private val modifier: Modifier) {
    @Composable
    operator fun invoke() {
        // Named arguments keep the four String callbacks from being swapped by position.
        ConversationListContent(
            conversations = conversations, labels = labels, onConversationClick = onConversationClick,
            onFilterSelected = onFilterSelected, onConversationLongClick = onConversationLongClick,
            content = content, onArchive = onArchive, onMarkRead = onMarkRead,
            onRefresh = onRefresh, isLoading = isLoading, onCreateConversation = onCreateConversation,
            modifier = modifier
        )
    }
}
