/*
 * Applies a batch of sync events to the chat message list in arrival order, with each event
 * building a new list from the previous one. Events find their message by the id in their payload.
 * An event that lacks a required payload field is skipped and leaves the list unchanged.
 */
package com.raldenor.feature.support

import com.raldenor.core.network.api.MessagingEventDto
import java.time.Instant

/**
 * Pure function that applies a batch of [MessagingEventDto] mutations to a chat thread.
 *
 * Handled events:
 *  - `message.edited` / `message.updated` — replace [ChatMessage.text] when message is not deleted
 *  - `message.deleted` — set [ChatMessage.isDeleted], clear attachments and set tombstone text
 *  - `reaction.added` — increment reaction count (add new reaction entry if needed)
 *  - `reaction.removed` — decrement reaction count (remove entry when count hits zero)
 *  - All other events are ignored.
 */
object SupportSyncEventReducer {

    fun reduce(
        messages: List<ChatMessage>,
        events: List<MessagingEventDto>,
    ): List<ChatMessage> {
        // Holds the running result, so a later edit, deletion or reaction in the same batch sees
        // the effects of the earlier ones.
        var current = messages
        for (event in events) {
            // A null payload is treated as empty, so every keyed lookup below returns null and the
            // event is skipped.
            val payload = event.payload ?: emptyMap()
            current = when (event.eventType) {
                "message.edited", "message.updated" -> {
                    // The continue moves on to the next event before the when result is assigned,
                    // so current stays as it was.
                    val msgId = payload["message_id"]?.toString() ?: continue
                    val newText = payload["text_content"]?.toString() ?: continue
                    // Deleted messages are left untouched, so an edit that arrives after a delete
                    // in the same batch cannot bring the text back.
                    current.map { msg ->
                        if (msg.id == msgId && !msg.isDeleted) msg.copy(content = newText)
                        else msg
                    }
                }
                "message.deleted" -> {
                    val msgId = payload["message_id"]?.toString() ?: continue
                    // deleted_at is optional; if it is missing or does not parse as an Instant,
                    // the message keeps its existing deletedAt.
                    val deletedAt = payload["deleted_at"]?.toString()
                    // Unlike edits, this also matches messages that are already deleted; content
                    // is set to the message's tombstone text, or to the default text when it has
                    // none.
                    current.map { msg ->
                        if (msg.id == msgId) msg.copy(
                            isDeleted = true,
                            tombstoneText = msg.tombstoneText ?: "Message deleted",
                            content = msg.tombstoneText ?: "Message deleted",
                            deletedAt = deletedAt?.let { runCatching { Instant.parse(it) }.getOrNull() }
                                ?: msg.deletedAt,
                            attachments = emptyList(),
                        ) else msg
                    }
                }
                "reaction.added" -> {
                    val msgId = payload["message_id"]?.toString() ?: continue
                    val emoji = payload["emoji"]?.toString() ?: continue
                    current.map { msg ->
                        if (msg.id != msgId) return@map msg
                        // Reactions are matched by emoji string, and only the first matching entry
                        // is changed.
                        val existingIdx = msg.reactions.indexOfFirst { it.emoji == emoji }
                        val updatedReactions = msg.reactions.toMutableList()
                        // If the entry exists, its count goes up by one, for example from 2 to 3.
                        if (existingIdx >= 0) {
                            val existing = updatedReactions[existingIdx]
                            updatedReactions[existingIdx] = existing.copy(count = existing.count + 1)
                        } else {
                            // New entries start at count 1 with reacted false; an
                            // existing entry keeps its flag.
                            updatedReactions.add(ChatReaction(emoji = emoji, count = 1, reacted = false))
                        }
                        msg.copy(reactions = updatedReactions)
                    }
                }
                "reaction.removed" -> {
                    val msgId = payload["message_id"]?.toString() ?: continue
                    val emoji = payload["emoji"]?.toString() ?: continue
                    current.map { msg ->
                        if (msg.id != msgId) return@map msg
                        // Removing an emoji that has no entry does nothing. A count of 2 drops to
                        // 1 and the entry stays; a count of 1 drops to 0 and the entry is removed.
                        val existingIdx = msg.reactions.indexOfFirst { it.emoji == emoji }
                        if (existingIdx < 0) return@map msg
                        val updatedReactions = msg.reactions.toMutableList()
                        val existing = updatedReactions[existingIdx]
                        val newCount = existing.count - 1
                        if (newCount <= 0) updatedReactions.removeAt(existingIdx)
                        else updatedReactions[existingIdx] = existing.copy(count = newCount)
                        msg.copy(reactions = updatedReactions)
                    }
                }
                else -> current
            }
        }
        return current
    }
}
