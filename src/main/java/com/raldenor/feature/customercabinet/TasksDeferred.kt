package com.raldenor.feature.customercabinet

/**
 * Loads the tasks through [safeResult], so the caller gets a [Result] it can await.
 */
internal suspend fun CabinetViewModel.tasksDeferred(): Result<List<com.raldenor.domain.task.model.Task>> =
    safeResult { Result.success(taskRepository.getTaskHistory()) }
