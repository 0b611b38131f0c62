/*
 * Sealed set of events a sync run can report, from start through per-operation progress, failures
 * and conflicts to completion, interruption or error, each carrying counts, its operation or a
 * message.
 */
package com.raldenor.core.offline.sync

import com.raldenor.core.offline.model.PendingOperation

/**
 * Sync lifecycle events
 */
sealed class SyncEvent {
    data class Started(val operationCount: Int) : SyncEvent()
    data class ProcessingOperation(val operation: PendingOperation) : SyncEvent()
    data class OperationCompleted(val operation: PendingOperation) : SyncEvent()
    data class OperationFailed(val operation: PendingOperation, val error: String) : SyncEvent()
    data class Completed(val successCount: Int, val failCount: Int) : SyncEvent()
    data class Interrupted(val reason: String) : SyncEvent()
    data class Error(val message: String) : SyncEvent()
    /**
     * Pairs the pending operation with the server's copy of the data, held as a string.
     */
    data class ConflictDetected(
        val operation: PendingOperation,
        val serverData: String
    ) : SyncEvent()
}
