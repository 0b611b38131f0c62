/*
 * Replays a batch of sync events onto a list of chat messages and returns the updated list. Events
 * are applied in order to one working copy. Reaction events are handed to
 * InboxWsDeltaReducer.applyReaction, whose result replaces the working list's contents. Edit and
 * delete events patch a single message, found through an id-to-index map built once before the
 * loop. Events of other types, or with a missing or blank message id, leave the list untouched.
 */
package com.raldenor.feature.inbox

import com.raldenor.core.network.api.MessagingEventDto

internal object InboxSyncEventReducer {
    fun reduce(
        messages: List<ChatMessageUi>,
        events: List<MessagingEventDto>,
        formatDateTime: (String) -> String,
        tombstoneFallback: String,
    ): List<ChatMessageUi> {
        val updated = messages.toMutableList()
        // Even on this early exit the caller gets a new mutable copy, never the input list itself.
        if (updated.isEmpty() || events.isEmpty()) return updated

        // If two messages share an id, toMap keeps the index of the later one.
        val indexById = updated.mapIndexed { index, message -> message.id to index }.toMap()

        events.forEach { event ->
            val payload = event.payload.orEmpty()
            when (event.eventType) {
                "reaction.added" -> {
                    // return@forEach skips only this event and moves on to the next one; a missing
                    // or blank id or emoji drops the reaction.
                    val messageId = payload["message_id"]?.toString().orEmpty().takeIf { it.isNotBlank() } ?: return@forEach
                    val emoji = payload["emoji"]?.toString().orEmpty().takeIf { it.isNotBlank() } ?: return@forEach
                    val reduced = InboxWsDeltaReducer.applyReaction(
                        messages = updated,
                        messageId = messageId,
                        emoji = emoji,
                        added = true,
                    )
                    // The contents are swapped in place, so later events in the batch work on the
                    // same list object that is returned.
                    updated.clear()
                    updated.addAll(reduced)
                }
                "reaction.removed" -> {
                    val messageId = payload["message_id"]?.toString().orEmpty().takeIf { it.isNotBlank() } ?: return@forEach
                    val emoji = payload["emoji"]?.toString().orEmpty().takeIf { it.isNotBlank() } ?: return@forEach
                    val reduced = InboxWsDeltaReducer.applyReaction(
                        messages = updated,
                        messageId = messageId,
                        emoji = emoji,
                        added = false,
                    )
                    updated.clear()
                    updated.addAll(reduced)
                }
                "message.updated", "message.edited" -> {
                    val messageId = payload["message_id"]?.toString().orEmpty().takeIf { it.isNotBlank() } ?: return@forEach
                    // text_content must be present, but unlike the id it is not checked for
                    // blankness.
                    val text = payload["text_content"]?.toString() ?: return@forEach
                    val editedAt = payload["edited_at"]?.toString()
                    val idx = indexById[messageId] ?: return@forEach
                    val current = updated[idx]
                    // A deleted message ignores edits, so a delete followed by an edit in the same
                    // batch keeps the tombstone.
                    if (current.isDeleted) return@forEach
                    updated[idx] = current.copy(
                        text = text,
                        editedAt = editedAt?.let(formatDateTime) ?: current.editedAt,
                    )
                }
                "message.deleted" -> {
                    val messageId = payload["message_id"]?.toString().orEmpty().takeIf { it.isNotBlank() } ?: return@forEach
                    val deletedAt = payload["deleted_at"]?.toString()
                    val idx = indexById[messageId] ?: return@forEach
                    val current = updated[idx]
                    // The message's own tombstoneText wins over the fallback, so a repeated delete
                    // event reapplies the same text. The tombstone replaces the body, and
                    // reactions and attachments are cleared.
                    val tombstone = current.tombstoneText ?: tombstoneFallback
                    updated[idx] = current.copy(
                        isDeleted = true,
                        text = tombstone,
                        deletedAt = deletedAt ?: current.deletedAt,
                        tombstoneText = tombstone,
                        reactions = emptyList(),
                        attachments = emptyList(),
                    )
                }
            }
        }

        return updated
    }
}
