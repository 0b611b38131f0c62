/*
 * Declares a suspending contract for queued offline operations: callers enqueue a typed payload,
 * take work with dequeue, then report the outcome through complete, fail or cancel, while flows
 * publish the live pending list and count.
 */
package com.raldenor.core.offline.queue

import com.raldenor.core.offline.model.OperationPriority
import com.raldenor.core.offline.model.OperationType
import com.raldenor.core.offline.model.PendingOperation
import kotlinx.coroutines.flow.Flow

interface OperationQueue {
    val pendingOperations: Flow<List<PendingOperation>>
    val pendingCount: Flow<Int>
    val maxQueueSize: Int

    /**
     * Priority defaults to the type's own default priority; the returned Long id is what get,
     * complete, fail and cancel take.
     */
    suspend fun enqueue(
        type: OperationType,
        payload: String,
        priority: OperationPriority = type.defaultPriority(),
        mergeKey: String? = null
    ): Long

    suspend fun getPendingCount(): Int
    suspend fun dequeue(): PendingOperation?
    suspend fun get(operationId: Long): PendingOperation?
    suspend fun complete(operationId: Long)
    suspend fun fail(operationId: Long, error: String)
    suspend fun cancel(operationId: Long)
    suspend fun clearExpired()
    suspend fun clearCompleted()
    suspend fun clearFailed()
    suspend fun recoverInProgress()
}
