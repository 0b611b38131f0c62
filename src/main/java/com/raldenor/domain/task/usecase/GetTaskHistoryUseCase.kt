/*
 * Passes a history request straight to the repository, keeping the same default limit of 20
 * entries.
 */
package com.raldenor.domain.task.usecase

import com.raldenor.domain.task.model.Task
import com.raldenor.domain.task.repository.TaskRepository
import javax.inject.Inject

class GetTaskHistoryUseCase @Inject constructor(
    private val taskRepository: TaskRepository
) {
    suspend operator fun invoke(limit: Int = 20): List<Task> {
        return taskRepository.getTaskHistory(limit)
    }
}
