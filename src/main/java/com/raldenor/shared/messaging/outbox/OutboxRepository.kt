/*
 * Suspending storage contract for outbox entries: queue an entry, list the pending ones, then mark
 * each one sent (with a server seq) or failed, by localId.
 */
package com.raldenor.shared.messaging.outbox

interface OutboxRepository {
    suspend fun enqueue(entry: OutboxEntry)
    suspend fun pendingEntries(): List<OutboxEntry>
    suspend fun markSent(localId: String, serverSeq: Long)
    suspend fun markFailed(localId: String)
}
