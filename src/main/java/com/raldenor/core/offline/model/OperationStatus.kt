package com.raldenor.core.offline.model

/**
 * Status of pending operations
 */
enum class OperationStatus {
    PENDING,          // Waiting to be processed
    IN_PROGRESS,      // Currently being executed
    COMPLETED,        // Successfully executed
    /**
     * withRetry sets this once retryCount reaches maxRetries.
     */
    FAILED,           // Failed after max retries
    CANCELLED         // Cancelled
}
