/*
 * Runs one queued PendingOperation by choosing a private handler from its type and returning that
 * handler's ExecutionResult. Any exception thrown along the way becomes a Failure. The exception's
 * class decides whether the caller may retry. HEARTBEAT and NODE_STATUS_UPDATE share one handler,
 * and every other type has its own.
 */
package com.raldenor.core.offline.sync

import com.google.gson.Gson
import com.raldenor.core.offline.model.OperationType
import com.raldenor.core.offline.model.PendingOperation
import java.io.IOException
import java.net.SocketException
import java.net.UnknownHostException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DefaultOperationExecutor @Inject constructor(
    private val gson: Gson
) : OperationExecutor {
    
    /**
     * The when is used as the value of the try expression and has no else branch, so it must cover
     * every OperationType; adding a new type will not compile until it gets a branch here.
     */
    override suspend fun execute(operation: PendingOperation): ExecutionResult {
        return try {
            when (operation.type) {
                // These two types take the same path through executeStatusUpdate.
                OperationType.HEARTBEAT,
                OperationType.NODE_STATUS_UPDATE -> executeStatusUpdate(operation)
                OperationType.TASK_COMPLETE -> executeTaskComplete(operation)
                OperationType.TASK_FAIL -> executeTaskFail(operation)
                OperationType.SETTINGS_SYNC -> executeSettingsSync(operation)
                OperationType.RESOURCE_UPDATE -> executeResourceUpdate(operation)
                OperationType.PROFILE_UPDATE -> executeProfileUpdate(operation)
                OperationType.SCHEDULE_UPDATE -> executeScheduleUpdate(operation)
                OperationType.ANALYTICS -> executeAnalytics(operation)
                OperationType.API_CALL -> executeApiCall(operation)
            }
        } catch (e: Exception) {
            // A null exception message becomes "Unknown error". For example, an
            // UnknownHostException gives retryable = true, while an IllegalStateException gives
            // retryable = false.
            ExecutionResult.Failure(
                error = e.message ?: "Unknown error",
                retryable = isRetryable(e)
            )
        }
    }
    
    private suspend fun executeStatusUpdate(operation: PendingOperation): ExecutionResult {
        return ExecutionResult.Success()
    }
    
    private suspend fun executeTaskComplete(operation: PendingOperation): ExecutionResult {
        return ExecutionResult.Success()
    }
    
    private suspend fun executeTaskFail(operation: PendingOperation): ExecutionResult {
        return ExecutionResult.Success()
    }
    
    private suspend fun executeSettingsSync(operation: PendingOperation): ExecutionResult {
        return ExecutionResult.Success()
    }
    
    private suspend fun executeResourceUpdate(operation: PendingOperation): ExecutionResult {
        return ExecutionResult.Success()
    }
    
    private suspend fun executeProfileUpdate(operation: PendingOperation): ExecutionResult {
        return ExecutionResult.Success()
    }
    
    private suspend fun executeScheduleUpdate(operation: PendingOperation): ExecutionResult {
        return ExecutionResult.Success()
    }
    
    private suspend fun executeAnalytics(operation: PendingOperation): ExecutionResult {
        return ExecutionResult.Success()
    }
    
    private suspend fun executeApiCall(operation: PendingOperation): ExecutionResult {
        return ExecutionResult.Success()
    }
    
    /**
     * SocketException and UnknownHostException are both IOException subclasses, so any IOException
     * counts as retryable and every other exception does not.
     */
    private fun isRetryable(e: Exception): Boolean {
        return when (e) {
            is SocketException -> true
            is UnknownHostException -> true
            is IOException -> true
            else -> false
        }
    }
}
