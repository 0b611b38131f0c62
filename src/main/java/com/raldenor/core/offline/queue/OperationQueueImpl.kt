/*
 * Keeps a persistent offline operation queue on top of PendingOperationDao and exposes the pending
 * count and pending operations as flows that map entities to models. Every mutating call takes one
 * shared mutex, so enqueue's merge, trim and insert steps and dequeue's fetch-then-mark steps
 * never interleave. An operation is enqueued as PENDING, and dequeue marks it IN_PROGRESS. It then
 * ends through complete, fail (which retries or marks it permanently failed) or cancel. The clear
 * methods and recoverInProgress are housekeeping over the stored rows.
 */
package com.raldenor.core.offline.queue

import com.raldenor.core.offline.data.PendingOperationDao
import com.raldenor.core.offline.data.PendingOperationEntity
import com.raldenor.core.offline.model.OperationPriority
import com.raldenor.core.offline.model.OperationStatus
import com.raldenor.core.offline.model.OperationType
import com.raldenor.core.offline.model.PendingOperation
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Implementation of [OperationQueue] backed by [PendingOperationDao].
 */
@Singleton
class OperationQueueImpl @Inject constructor(
    private val dao: PendingOperationDao
) : OperationQueue {

    companion object {
        /** Default maximum number of operations in queue. */
        private const val DEFAULT_MAX_QUEUE_SIZE = 50

        /** Hours after which an operation expires if not executed. */
        private const val EXPIRATION_HOURS = 24L
    }

    /**
     * Guards the read-then-write sequences below, while get and getPendingCount read without it.
     */
    private val mutex = Mutex()
    override val maxQueueSize = DEFAULT_MAX_QUEUE_SIZE

    override val pendingCount: Flow<Int> = dao.observePendingCount()

    override val pendingOperations: Flow<List<PendingOperation>> = dao.observePending()
        .map { entities -> entities.map { it.toModel() } }

    override suspend fun enqueue(
        type: OperationType,
        payload: String,
        priority: OperationPriority,
        mergeKey: String?
    ): Long = mutex.withLock {
        // Handle merge if supported and key provided
        if (mergeKey != null && type.supportsMerge()) {
            // Older operations with the same type and merge key are deleted before the count is
            // taken, so the replaced rows do not count toward the size limit.
            dao.deleteByTypeAndMergeKey(type.name, mergeKey)
        }

        // Check queue size limit
        val currentCount = dao.getTotalCount()
        // The count covers all rows and the trim leaves room for exactly one insert. With 50 rows
        // and a limit of 50, 50 - 50 + 1 = 1 oldest row is deleted.
        if (currentCount >= maxQueueSize) {
            // Remove oldest operations to make room
            dao.deleteOldest(currentCount - maxQueueSize + 1)
        }

        val operation = PendingOperation(
            type = type,
            priority = priority,
            payload = payload,
            mergeKey = mergeKey,
            status = OperationStatus.PENDING
        )

        // The result of enqueue is whatever dao.insert returns.
        dao.insert(PendingOperationEntity.fromModel(operation))
    }

    override suspend fun dequeue(): PendingOperation? = mutex.withLock {
        // Fetching and marking under the same lock keeps two concurrent dequeue calls from
        // receiving the same entity.
        val entity = dao.getNext() ?: return null

        dao.markInProgress(entity.id)

        // The returned model reflects the status just written, without re-reading the row.
        return entity.toModel().copy(status = OperationStatus.IN_PROGRESS)
    }

    override suspend fun complete(operationId: Long) {
        mutex.withLock {
            dao.markCompleted(operationId)
        }
    }

    override suspend fun fail(operationId: Long, error: String) {
        mutex.withLock {
            // An unknown id is ignored without error.
            val entity = dao.getById(operationId) ?: return

            val operation = entity.toModel()
            if (operation.canRetry()) {
                // Schedule retry
                val updated = operation.withRetry(error)
                // Keeps the status set by withRetry: PENDING, or FAILED once the retry limit is reached.
                dao.update(PendingOperationEntity.fromModel(updated))
            } else {
                // Mark as permanently failed
                dao.markFailed(operationId, error)
            }
        }
    }

    override suspend fun cancel(operationId: Long) {
        mutex.withLock {
            dao.deleteById(operationId)
        }
    }

    override suspend fun get(operationId: Long): PendingOperation? {
        return dao.getById(operationId)?.toModel()
    }

    override suspend fun getPendingCount(): Int {
        return dao.getPendingCount()
    }

    override suspend fun clearCompleted() {
        mutex.withLock {
            dao.deleteCompleted()
        }
    }

    override suspend fun clearFailed() {
        mutex.withLock {
            dao.deleteFailed()
        }
    }

    override suspend fun clearExpired() {
        mutex.withLock {
            // The cutoff is now minus 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, and it is
            // passed to deleteExpired.
            val expirationTime = System.currentTimeMillis() - (EXPIRATION_HOURS * 60 * 60 * 1000)
            dao.deleteExpired(expirationTime)
        }
    }

    override suspend fun recoverInProgress() {
        mutex.withLock {
            dao.resetInProgress()
        }
    }
}
