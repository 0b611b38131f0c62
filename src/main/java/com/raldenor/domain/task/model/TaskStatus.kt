package com.raldenor.domain.task.model

/**
 * Domain models for task management
 */

enum class TaskStatus(val displayName: String) {
    /**
     * New tasks start here by default; displayName holds the readable label.
     */
    PENDING("Pending"),
    ASSIGNED("Assigned"),
    RUNNING("Running"),
    COMPLETED("Completed"),
    FAILED("Failed")
}
