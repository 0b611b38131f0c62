package com.raldenor.feature.inbox

// Persists the queued item when it was added, then marks each removed id as sent.
internal suspend fun InboxMessageSendDelegate.enqueueOutboxCommandRemovals(
    added: Boolean,
    item: OutboxItemUi,
    removedIds: Set<String>
) {
    if (added) {
        persistEnqueueWithRetry(item)
    }
    // Runs whether or not anything was added; an empty set marks nothing.
    removedIds.forEach { markSentWithRetry(it) }
}
