/*
 * Renders design-time previews of the support chat UI by feeding hand-built ChatState values into
 * ChatContent and fixed statuses into ConnectionStatusBanner. Each preview function is
 * self-contained: it builds its state inline and passes a list state from rememberLazyListState,
 * so previews share no state and can render in any order. Message timestamps come from
 * Instant.now(), so the displayed times follow the moment each preview is composed rather than
 * staying fixed.
 */
package com.raldenor.feature.support

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

/**
 * Preview-only composables for [ChatScreen].
 */
@Suppress("TestFunctionName")
internal object ChatScreenPreviews {

    /**
     * Covers a mixed conversation, with one bot and one user message, together with a typing
     * indicator name, so bubble alignment for both sender types can be checked in one frame.
     */
    @Preview(showBackground = true)
    @Composable
    fun ChatScreenPreview() {
        // Both messages call Instant.now() separately, so their timestamps differ by at most the
        // time between the two calls and always sort in list order.
        val mockState =
            ChatState(
                messages =
                    listOf(
                        ChatMessage(
                            id = "1",
                            content = "Welcome to RaldeNor Support!",
                            senderType = SenderType.BOT,
                            timestamp = java.time.Instant.now(),
                        ),
                        ChatMessage(
                            id = "2",
                            content = "Hi! I need help with my node.",
                            senderType = SenderType.USER,
                            timestamp = java.time.Instant.now(),
                            status = MessageStatus.DELIVERED,
                        ),
                    ),
                typingIndicatorName = "Support Agent",
            )

        // The previews call ChatContent with a freshly remembered list state and a no-op callbacks,
        // so taps and sends in the preview do nothing.
        ChatContent(
            state = mockState,
            listState = androidx.compose.foundation.lazy.rememberLazyListState(),
        )
    }

    @Preview(showBackground = true)
    @Composable
    fun ChatScreenEmptyPreview() {
        // Every ChatState field keeps its default value here, so this preview shows whatever
        // layout ChatContent draws for that default state.
        val mockState = ChatState()

        // The call matches the other previews, so any visual difference between them comes only
        // from the state passed in.
        ChatContent(
            state = mockState,
            listState = androidx.compose.foundation.lazy.rememberLazyListState(),
        )
    }

    @Preview(showBackground = true)
    @Composable
    fun ChatScreenWithMessagesPreview() {
        // typingIndicatorName keeps its default here, so this shows a plain three-message
        // exchange without a typing indicator setting.
        val mockState =
            ChatState(
                messages =
                    listOf(
                        ChatMessage(
                            id = "1",
                            content = "Hello! How can I help you today?",
                            senderType = SenderType.BOT,
                            timestamp = java.time.Instant.now(),
                        ),
                        ChatMessage(
                            id = "2",
                            content = "I have a question about setting up my node.",
                            senderType = SenderType.USER,
                            timestamp = java.time.Instant.now(),
                            status = MessageStatus.SENT,
                        ),
                        ChatMessage(
                            id = "3",
                            content = "Of course! I'd be happy to help. What would you like to know about node setup?",
                            senderType = SenderType.BOT,
                            timestamp = java.time.Instant.now(),
                        ),
                    ),
            )

        // The user message is marked SENT, while the first preview uses DELIVERED, so the two
        // previews together show two MessageStatus values side by side.
        ChatContent(
            state = mockState,
            listState = androidx.compose.foundation.lazy.rememberLazyListState(),
        )
    }

    @Preview(showBackground = true)
    @Composable
    fun ChatScreenTypingPreview() {
        // The agent is typing before any reply exists, and typingIndicatorName differs from the first
        // preview, so the name is seen in two layouts.
        val mockState =
            ChatState(
                messages =
                    listOf(
                        ChatMessage(
                            id = "1",
                            content = "How do I increase my earnings?",
                            senderType = SenderType.USER,
                            timestamp = java.time.Instant.now(),
                            status = MessageStatus.SENT,
                        ),
                    ),
                typingIndicatorName = "AI Assistant",
            )

        // The list ends on a USER message, which lets the typing indicator be checked when it
        // directly follows the user's own bubble.
        ChatContent(
            state = mockState,
            listState = androidx.compose.foundation.lazy.rememberLazyListState(),
        )
    }

    @Preview(showBackground = true)
    @Composable
    fun ConnectionStatusBannerReconnectingPreview() {
        // onReconnectClick is a no-op, so the retry control has no effect in the preview.
        ConnectionStatusBanner(
            status = ConnectionStatus.RECONNECTING,
            onReconnectClick = {},
        )
    }

    /**
     * Together with the reconnecting preview, this covers two ConnectionStatus values of the
     * banner.
     */
    @Preview(showBackground = true)
    @Composable
    fun ConnectionStatusBannerDisconnectedPreview() {
        // The empty lambda means tapping any reconnect control here changes nothing.
        ConnectionStatusBanner(
            status = ConnectionStatus.DISCONNECTED,
            onReconnectClick = {},
        )
    }
}
