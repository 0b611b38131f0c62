/*
 * Cancels a task through the repository's failure report, passing the fixed reason "Cancelled by
 * user".
 */
package com.raldenor.domain.task.usecase

import com.raldenor.domain.task.repository.TaskRepository
import javax.inject.Inject

class CancelTaskUseCase @Inject constructor(
    private val taskRepository: TaskRepository
) {
    suspend operator fun invoke(taskId: String) {
        taskRepository.reportFailure(taskId, "Cancelled by user")
    }
}
