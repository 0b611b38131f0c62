/*
 * The contract for running one PendingOperation as a suspend call that reports an ExecutionResult.
 */
package com.raldenor.core.offline.sync

import com.raldenor.core.offline.model.PendingOperation

interface OperationExecutor {
    suspend fun execute(operation: PendingOperation): ExecutionResult
}
