/*
 * Declares the task operations the use cases call: pulling and observing queued work, executing a
 * task, reporting its outcome, submitting new tasks with optional RAM, storage and country
 * constraints, and reading results and history. Queue lookups, execution and outcome reports
 * return plain values or Unit, while status, cancellation, creation and result lookups wrap their
 * answers in Result so failures come back as values.
 */
package com.raldenor.domain.task.repository

import com.raldenor.domain.task.model.Task
import com.raldenor.domain.task.model.TaskResult
import com.raldenor.domain.task.model.TaskType
import kotlinx.coroutines.flow.Flow

/**
 * Repository interface for task management operations
 * Handles task queue and execution
 */
interface TaskRepository {
    
    // ==================== Task Queue Operations ====================
    
    suspend fun getNextTask(): Task?
    
    fun observeActiveTask(): Flow<Task?>
    
    suspend fun getTaskStatus(taskId: String): Result<Task>
    
    suspend fun cancelTask(taskId: String): Result<Unit>
    
    // ==================== Task Execution ====================
    
    suspend fun executeTask(task: Task): TaskResult
    
    suspend fun reportComplete(taskId: String, result: TaskResult)
    
    suspend fun reportFailure(taskId: String, error: String)
    
    // ==================== Task Submission ====================
    
    suspend fun createTask(
        type: TaskType,
        payload: Map<String, Any>,
        priority: Int = 5,
        minRamMb: Int? = null,
        minStorageGb: Int? = null,
        countryCode: String? = null
    ): Result<Task>
    
    suspend fun getTaskResult(taskId: String): Result<TaskResult>
    
    suspend fun getTaskHistory(limit: Int = 20): List<Task>
}
