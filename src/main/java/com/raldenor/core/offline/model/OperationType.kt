package com.raldenor.core.offline.model

/**
 * Types of operations that can be queued offline
 */
enum class OperationType {
    HEARTBEAT,        // Node heartbeat to keep alive
    NODE_STATUS_UPDATE,  // Update node status
    TASK_COMPLETE,    // Mark task as complete
    TASK_FAIL,        // Mark task as failed
    RESOURCE_UPDATE,  // Resource usage update
    PROFILE_UPDATE,   // User profile update
    SETTINGS_SYNC,    // Settings synchronization
    SCHEDULE_UPDATE,  // Schedule update
    ANALYTICS,        // Analytics data
    API_CALL;         // Generic API call

    /**
     * The when is exhaustive, so a new constant will not compile until it is given a priority.
     */
    fun defaultPriority(): OperationPriority {
        return when (this) {
            HEARTBEAT, NODE_STATUS_UPDATE -> OperationPriority.CRITICAL
            TASK_COMPLETE, TASK_FAIL -> OperationPriority.HIGH
            RESOURCE_UPDATE, PROFILE_UPDATE, SCHEDULE_UPDATE -> OperationPriority.NORMAL
            SETTINGS_SYNC, ANALYTICS, API_CALL -> OperationPriority.LOW
        }
    }

    /**
     * False for task results, analytics and generic API calls, so those are never merged. The when
     * is exhaustive here too.
     */
    fun supportsMerge(): Boolean {
        return when (this) {
            HEARTBEAT, NODE_STATUS_UPDATE -> true
            RESOURCE_UPDATE -> true
            PROFILE_UPDATE -> true
            SETTINGS_SYNC -> true
            SCHEDULE_UPDATE -> true
            TASK_COMPLETE, TASK_FAIL -> false
            ANALYTICS -> false
            API_CALL -> false
        }
    }

    /**
     * True only for TASK_COMPLETE and TASK_FAIL.
     */
    fun requiresConfirmation(): Boolean {
        return this in listOf(TASK_COMPLETE, TASK_FAIL)
    }
}
