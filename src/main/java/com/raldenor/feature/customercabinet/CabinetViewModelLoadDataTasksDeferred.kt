package com.raldenor.feature.customercabinet

import com.raldenor.domain.task.model.Task

/** Internal: deferred load of tasks. Executed in parallel from loadData(). */
internal suspend fun CabinetViewModel.loadTasksDeferred(): Result<List<Task>> =
    safeResult { Result.success(taskRepository.getTaskHistory()) }
