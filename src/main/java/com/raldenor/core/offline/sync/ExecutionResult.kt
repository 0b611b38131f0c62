/*
 * The outcome of one attempt: success with an optional response, a conflict carrying server data,
 * or a failure.
 */
package com.raldenor.core.offline.sync

sealed class ExecutionResult {
    data class Success(val response: String? = null) : ExecutionResult()
    data class Conflict(val serverData: String) : ExecutionResult()
    data class Failure(val error: String, val retryable: Boolean = true) : ExecutionResult()
}
