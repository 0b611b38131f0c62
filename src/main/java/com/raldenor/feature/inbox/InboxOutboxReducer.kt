/*
 * Keeps a queue of pending message commands as immutable lists: each call returns a new list and
 * leaves the input unchanged. enqueue picks a rule by command type. Sends are deduplicated by
 * clientMessageId, opposite reactions cancel each other out, only the latest edit is kept, and a
 * delete replaces earlier reactions, edits and deletes for the same message. Items missing the
 * fields a rule needs are appended as they are. markStatus changes the status of the items
 * matching a localId.
 */
package com.raldenor.feature.inbox

object InboxOutboxReducer {
  fun enqueue(
    existing: List<OutboxItemUi>,
    item: OutboxItemUi,
  ): List<OutboxItemUi> {
    // The when is used as an expression with no else, so it must cover every command type, and a
    // new type needs its own branch here.
    return when (item.commandType) {
      OutboxCommandType.SEND_MESSAGE -> enqueueSendMessage(existing, item)
      OutboxCommandType.ADD_REACTION, OutboxCommandType.REMOVE_REACTION -> enqueueReaction(existing, item)
      OutboxCommandType.EDIT_MESSAGE -> enqueueEdit(existing, item)
      OutboxCommandType.DELETE_MESSAGE -> enqueueDelete(existing, item)
    }
  }

  /** Sets [status] on the item with [localId]; other items keep their instance. */
  fun markStatus(
    existing: List<OutboxItemUi>,
    localId: String,
    status: OutboxItemStatus,
  ): List<OutboxItemUi> = existing.map { if (it.localId == localId) it.copy(status = status) else it }

  private fun enqueueSendMessage(
    existing: List<OutboxItemUi>,
    item: OutboxItemUi,
  ): List<OutboxItemUi> {
    // A blank clientMessageId cannot be matched against queued sends, so such a send is always
    // appended.
    if (item.clientMessageId.isBlank()) return existing + item
    return if (existing.any {
        it.commandType == OutboxCommandType.SEND_MESSAGE &&
          it.clientMessageId == item.clientMessageId
      }) {
      // A send with the same clientMessageId is already queued; skip it to avoid duplicate sends.
      existing
    } else {
      existing + item
    }
  }

  private fun enqueueReaction(
    existing: List<OutboxItemUi>,
    item: OutboxItemUi,
  ): List<OutboxItemUi> {
    // A reaction with no messageId or emoji cannot be keyed, so it is appended with no coalescing.
    val messageId = item.messageId ?: return existing + item
    val emoji = item.emoji ?: return existing + item
    // A reaction on a message that already has a queued delete is dropped.
    if (hasPendingDelete(existing, item.conversationId, messageId)) return existing

    val opposite =
      when (item.commandType) {
        OutboxCommandType.ADD_REACTION -> OutboxCommandType.REMOVE_REACTION
        else -> OutboxCommandType.ADD_REACTION
      }

    val hasDuplicate = existing.any {
      sameReactionKey(
        item = it,
        conversationId = item.conversationId,
        messageId = messageId,
        emoji = emoji,
        type = item.commandType,
      )
    }
    if (hasDuplicate) return existing

    // Say the queue holds ADD 👍 on m1 and REMOVE 👍 on m1 arrives. The ADD is filtered out and the
    // REMOVE is not appended, so no command is left for that reaction.
    val hasOppositePair = existing.any {
      sameReactionKey(
        item = it,
        conversationId = item.conversationId,
        messageId = messageId,
        emoji = emoji,
        type = opposite,
      )
    }
    return if (hasOppositePair) {
      existing.filterNot {
        sameReactionKey(
          item = it,
          conversationId = item.conversationId,
          messageId = messageId,
          emoji = emoji,
          type = opposite,
        )
      }
    } else {
      existing + item
    }
  }

  private fun enqueueEdit(
    existing: List<OutboxItemUi>,
    item: OutboxItemUi,
  ): List<OutboxItemUi> {
    val messageId = item.messageId ?: return existing + item
    // An edit on a message that already has a queued delete is dropped.
    if (hasPendingDelete(existing, item.conversationId, messageId)) return existing
    // Idempotent coalescing: keep only latest edit payload for a message.
    return existing.filterNot {
      it.commandType == OutboxCommandType.EDIT_MESSAGE &&
        it.conversationId == item.conversationId &&
        it.messageId == messageId
    } + item
  }

  private fun enqueueDelete(
    existing: List<OutboxItemUi>,
    item: OutboxItemUi,
  ): List<OutboxItemUi> {
    val messageId = item.messageId ?: return existing + item
    // Delete dominates all prior pending mutations for the same message.
    return existing.filterNot {
      // Sends are not in this set, so they stay. For example, [EDIT m1, ADD 👍 m1, SEND] plus
      // DELETE m1 gives [SEND, DELETE m1].
      it.conversationId == item.conversationId &&
        it.messageId == messageId &&
        it.commandType in
        setOf(
          OutboxCommandType.ADD_REACTION,
          OutboxCommandType.REMOVE_REACTION,
          OutboxCommandType.EDIT_MESSAGE,
          OutboxCommandType.DELETE_MESSAGE,
        )
    } + item
  }

  private fun hasPendingDelete(
    existing: List<OutboxItemUi>,
    conversationId: String,
    messageId: String,
  ): Boolean {
    return existing.any {
      it.commandType == OutboxCommandType.DELETE_MESSAGE &&
        it.conversationId == conversationId &&
        it.messageId == messageId
    }
  }

  private fun sameReactionKey(
    item: OutboxItemUi,
    conversationId: String,
    messageId: String,
    emoji: String,
    type: OutboxCommandType,
  ): Boolean {
    // The emoji must match exactly as a string, and the command type must match too.
    return item.commandType == type &&
      item.conversationId == conversationId &&
      item.messageId == messageId &&
      item.emoji == emoji
  }
}
