package com.raldenor.feature.inbox

import com.raldenor.feature.inbox.usecase.InboxMappers

/**
 * Stateless reducer for applying WebSocket delta events to the inbox state.
 *
 * Each function takes the lists it needs plus the event payload and returns
 * a *new* list.
 */
object InboxWsDeltaReducer {

    /**
     * Apply a newly created message.
     * Deduplicates: if a pending optimistic message with the same
     * `client_message_id` exists in the current list, it is replaced rather
     * than duplicated.
     *
     * Returns `null` if the payload could not be parsed (no-op).
     */
    fun applyMessageCreated(
        messages: List<ChatMessageUi>,
        payload: Map<*, *>,
        tombstoneFallback: String,
    ): List<ChatMessageUi>? {
        val msgUi = InboxMappers.parseMessageFromWsPayload(payload, tombstoneFallback) ?: return null
        // associateBy keeps the last entry when ids repeat, so duplicate ids collapse to one
        // message. Order is restored by the sort below.
        val map = messages.associateBy { it.id }.toMutableMap()
        // Remove any pending optimistic message.
        val clientMsgId = payload["client_message_id"]?.toString()
        if (clientMsgId != null) {
            // The optimistic copy is keyed "local-" plus the client id. If no such entry exists,
            // remove does nothing.
            map.remove("local-$clientMsgId")
        }
        // A replayed create with a known id replaces that entry, so it is never added twice.
        map[msgUi.id] = msgUi
        // The output is always ordered by seq, whatever the input order.
        return map.values.sortedBy { it.seq }
    }

    /**
     * Replace a single message in-place (edit broadcast).
     * Returns `null` if the payload could not be parsed, and [messages]
     * unchanged if the message was not found.
     */
    fun applyMessageEdited(
        messages: List<ChatMessageUi>,
        payload: Map<*, *>,
        tombstoneFallback: String,
    ): List<ChatMessageUi>? {
        val msgUi = InboxMappers.parseMessageFromWsPayload(payload, tombstoneFallback) ?: return null
        // Build id→index for O(n) instead of O(n*m) id lookups.
        val indexMap = HashMap<String, Int>(messages.size)
        messages.forEachIndexed { idx, it -> indexMap[it.id] = idx }
        // An unknown id returns the input list itself, not null.
        val idx = indexMap[msgUi.id] ?: return messages
        return messages.toMutableList().apply { this[idx] = msgUi }
    }

    /**
     * Mark a message as deleted (tombstone) in-place.
     */
    fun applyMessageDeleted(
        messages: List<ChatMessageUi>,
        messageId: String,
        deletedAt: String?,
        tombstoneFallback: String,
    ): List<ChatMessageUi> {
        // Build id→index for O(n) instead of O(n*m) id lookups.
        val indexMap = HashMap<String, Int>(messages.size)
        messages.forEachIndexed { idx, it -> indexMap[it.id] = idx }
        val idx = indexMap[messageId] ?: return messages
        val msg = messages[idx]
        // A tombstone text already on the message wins over the fallback, so a repeated delete
        // keeps it.
        val tombstoneText = msg.tombstoneText ?: tombstoneFallback
        return messages.toMutableList().apply {
            this[idx] = msg.copy(
                text = tombstoneText,
                isDeleted = true,
                deletedAt = deletedAt ?: msg.deletedAt,
                tombstoneText = tombstoneText,
                // Strip attached content so bubble renderers don't show it.
                attachments = emptyList(),
                transferMeta = null,
                linkPreview = null,
            )
        }
    }

    /**
     * Add or remove a reaction on a message.
     */
    fun applyReaction(
        messages: List<ChatMessageUi>,
        messageId: String,
        emoji: String,
        added: Boolean,
    ): List<ChatMessageUi> {
        // Build id→index for O(n) instead of O(n*m) id lookups.
        val indexMap = HashMap<String, Int>(messages.size)
        messages.forEachIndexed { idx, it -> indexMap[it.id] = idx }
        val idx = indexMap[messageId] ?: return messages
        val msg = messages[idx]
        val reactions = msg.reactions.toMutableList()
        val existingIndex = reactions.indexOfFirst { it.emoji == emoji }
        if (added) {
            if (existingIndex >= 0) {
                reactions[existingIndex] = reactions[existingIndex].copy(
                    count = reactions[existingIndex].count + 1,
                )
            } else {
                // A reaction first seen through an event starts at 1 and is not marked as the
                // user's own. Existing entries keep their reacted flag through copy.
                reactions.add(ReactionUi(emoji, 1, reacted = false))
            }
        } else {
            // Removing an emoji the message doesn't have changes nothing.
            if (existingIndex >= 0) {
                val updated = reactions[existingIndex].copy(
                    count = reactions[existingIndex].count - 1,
                )
                // A count of 1 drops to 0 here, so the entry is removed rather than kept at zero.
                if (updated.count <= 0) {
                    reactions.removeAt(existingIndex)
                } else {
                    reactions[existingIndex] = updated
                }
            }
        }
        return messages.toMutableList().apply {
            this[idx] = msg.copy(reactions = reactions)
        }
    }

    /**
     * Recompute read status for all outgoing messages based on
     * the other participant's last_read_seq.
     */
    fun applyReadReceipt(
        messages: List<ChatMessageUi>,
        otherLastReadSeq: Long,
    ): List<ChatMessageUi> {
        return InboxMappers.applyReadStatus(messages, otherLastReadSeq)
    }

    /**
     * Recompute both delivery and read status for outgoing messages
     * from the other participant's receipt seqs.
     */
    fun applyDeliveryReceipt(
        messages: List<ChatMessageUi>,
        otherLastReadSeq: Long,
        otherLastDeliveredSeq: Long,
    ): List<ChatMessageUi> {
        return InboxMappers.applyDeliveryStatus(
            messages,
            otherLastReadSeq,
            otherLastDeliveredSeq,
        )
    }

    /**
     * Update a conversation's last-activity timestamp and unread count
     * when a new message arrives, and move it to the top of the list.
     */
    fun updateConversationFromNewMessage(
        conversations: List<ConversationUi>,
        conversationId: String,
        selectedConversationId: String?,
        timestamp: String?,
        lastMessageText: String? = null,
        lastMessageIsOwn: Boolean = false,
    ): List<ConversationUi> {
        // Build id→index for O(n) instead of O(n*m) id lookups.
        val indexMap = HashMap<String, Int>(conversations.size)
        conversations.forEachIndexed { idx, it -> indexMap[it.id] = idx }
        val idx = indexMap[conversationId] ?: return conversations
        val conv = conversations[idx]
        // The open conversation is reset to 0 unread. Any other conversation goes up by one, for
        // example 3 to 4.
        val newUnread = if (conversationId != selectedConversationId) conv.unreadCount + 1L else 0L
        val updatedConv = conv.copy(
            lastActivityAt = timestamp ?: conv.lastActivityAt,
            unreadCount = newUnread,
            lastMessageText = lastMessageText ?: conv.lastMessageText,
            lastMessageIsOwn = lastMessageIsOwn,
        )
        // The conversation moves to the front and the rest keep their order. For example, [A, B,
        // C] updating C gives [C, A, B].
        return listOf(updatedConv) + conversations.filterIndexed { i, _ -> i != idx }
    }
}
