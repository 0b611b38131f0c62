/*
 * Stores outbox entries in the Room database through its OutboxEntryDao and maps them between the
 * domain OutboxEntry and OutboxEntryEntity. The status is saved as the enum constant's name and
 * read back with OutboxStatus.valueOf.
 */
package com.raldenor.data.messaging

import com.raldenor.core.data.room.RaldeNorDatabase
import com.raldenor.core.data.room.dao.OutboxEntryDao
import com.raldenor.core.data.room.entity.OutboxEntryEntity
import com.raldenor.shared.messaging.outbox.OutboxEntry
import com.raldenor.shared.messaging.outbox.OutboxRepository
import com.raldenor.shared.messaging.outbox.OutboxStatus
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RoomOutboxRepositoryImpl @Inject constructor(
    private val db: RaldeNorDatabase,
) : OutboxRepository {
    /**
     * The DAO is looked up from the database on every call and is not kept in a field.
     */
    private fun getDao(): OutboxEntryDao = db.outboxEntryDao()

    override suspend fun enqueue(entry: OutboxEntry) {
        getDao().insert(entry.toEntity())
    }

    override suspend fun pendingEntries(): List<OutboxEntry> =
        getDao().getPendingEntries().map { it.toDomain() }

    override suspend fun markSent(localId: String, serverSeq: Long) {
        // The sent time passed along is the device clock at the moment of the call.
        getDao().markSent(localId, serverSeq, System.currentTimeMillis())
    }

    override suspend fun markFailed(localId: String) {
        getDao().updateStatus(localId, "FAILED")
    }

    /**
     * The two trailing positional arguments set the entity's last two constructor parameters to 0L
     * and null for every new row.
     */
    private fun OutboxEntry.toEntity() = OutboxEntryEntity(
        localId = localId,
        conversationId = conversationId,
        content = content,
        clientMessageId = clientMessageId,
        createdAt = createdAt,
        status = status.name,
        0L,
        null,
    )

    /**
     * Only the domain fields are copied back, so the entity's extra columns are dropped.
     */
    private fun OutboxEntryEntity.toDomain() = OutboxEntry(
        localId = localId,
        conversationId = conversationId,
        content = content,
        clientMessageId = clientMessageId,
        createdAt = createdAt,
        status = OutboxStatus.valueOf(status),
    )
}
