package com.raldenor.core.offline.model

/**
 * Priority levels for offline operations (higher = more important)
 */
enum class OperationPriority(val value: Int) {
    CRITICAL(4),  // Heartbeat, node status
    HIGH(3),      // Task completion
    NORMAL(2),    // Resource updates, profile
    LOW(1);       // Settings sync, analytics

    companion object {
        /**
         * Values with no matching constant, such as 0 or 5, become NORMAL rather than throwing.
         */
        fun fromValue(value: Int): OperationPriority {
            return entries.find { it.value == value } ?: NORMAL
        }
    }
}
