/*
 * Runs a task via the repository, reports success or failure, then returns the same result to the
 * caller.
 */
package com.raldenor.domain.task.usecase

import com.raldenor.domain.task.model.Task
import com.raldenor.domain.task.model.TaskResult
import com.raldenor.domain.task.repository.TaskRepository
import javax.inject.Inject

class ExecuteTaskUseCase @Inject constructor(
    private val taskRepository: TaskRepository
) {
    suspend operator fun invoke(task: Task): TaskResult {
        val result = taskRepository.executeTask(task)
        
        if (result.success) {
            taskRepository.reportComplete(task.id, result)
        } else {
            // A failed result with a null error is reported as "Unknown error".
            taskRepository.reportFailure(task.id, result.error ?: "Unknown error")
        }
        
        return result
    }
}
