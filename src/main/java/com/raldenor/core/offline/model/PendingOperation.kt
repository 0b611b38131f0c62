/*
 * Immutable record of one queued operation, whose retry and expiry state is read or advanced by
 * returning new copies.
 */
package com.raldenor.core.offline.model

/**
 * Represents a pending operation to be executed when online
 */
data class PendingOperation(
    val id: Long = 0,
    val type: OperationType,
    val priority: OperationPriority = type.defaultPriority(),
    val payload: String,
    val mergeKey: String? = null, // Key for merging similar operations
    val createdAt: Long = System.currentTimeMillis(),
    val retryCount: Int = 0,
    val maxRetries: Int = 3,
    val lastError: String? = null,
    val status: OperationStatus = OperationStatus.PENDING
) {
    fun canRetry(): Boolean {
        // With the default maxRetries of 3, retries are allowed while the count is 0, 1 or 2.
        return retryCount < maxRetries
    }

    val isExpired: Boolean
        get() {
            // 86,400,000 milliseconds; the value is checked against the current clock on every
            // read, so the same instance can become expired later.
            val expirationTime = 24 * 60 * 60 * 1000L // 24 hours
            return System.currentTimeMillis() - createdAt > expirationTime
        }

    fun withRetry(error: String): PendingOperation {
        return copy(
            retryCount = retryCount + 1,
            lastError = error,
            status = if (retryCount + 1 >= maxRetries) OperationStatus.FAILED else OperationStatus.PENDING
        )
    }
}
