/*
 * Puts the TaskRepository interface over the task API, a local task executor and a Room history
 * table. Each remote operation wraps one TaskApi call and turns an HTTP error or a thrown
 * exception into null, a failed Result or a log line, while coroutine cancellation is rethrown.
 * executeTask lets one task run at a time. It publishes the running task through a state flow and
 * writes a RUNNING history row, then sets that row to COMPLETED or FAILED. getTaskHistory reads
 * those rows back as Task objects.
 */
package com.raldenor.data.task.repository

import com.raldenor.core.common.util.Logger
import com.raldenor.core.data.room.dao.TaskHistoryDao
import com.raldenor.core.data.room.entity.TaskHistoryEntity
import com.raldenor.core.network.api.TaskApi
import com.raldenor.core.network.model.request.CreateTaskRequest
import com.raldenor.core.network.model.request.TaskCompleteRequest
import com.raldenor.core.network.model.request.TaskFailRequest
import com.raldenor.core.network.model.request.TaskRequirementsRequest
import com.raldenor.core.network.model.response.TaskResponse
import com.raldenor.data.task.executor.TaskExecutor
import com.raldenor.domain.task.model.Task
import com.raldenor.domain.task.model.TaskResult
import com.raldenor.domain.task.model.TaskStatus
import com.raldenor.domain.task.model.TaskType
import com.raldenor.domain.task.repository.TaskRepository

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class TaskRepositoryImpl @Inject constructor(
    private val taskApi: TaskApi,
    private val taskExecutor: TaskExecutor,
    private val taskHistoryDao: TaskHistoryDao
) : TaskRepository {

    companion object {
        private const val TAG = "TaskRepositoryImpl"
    }

    /**
     * Holds a RUNNING copy of the task inside executeTask, or null when none is executing.
     */
    private val _activeTask = MutableStateFlow<Task?>(null)
    /**
     * Makes a second executeTask call suspend until the first releases the lock, so _activeTask
     * and the history row always describe a single task.
     */
    private val executionMutex = Mutex()

    override suspend fun getNextTask(): Task? {
        return try {
            val response = taskApi.getNextTask()
            if (response.isSuccessful) {
                response.body()?.let { dto ->
                    Task(
                        id = dto.id,
                        type = TaskType.valueOf(dto.type.uppercase()),
                        payload = dto.payload,
                        priority = dto.priority,
                        status = TaskStatus.ASSIGNED,
                        costCredits = dto.cost_credits
                    )
                }
            } else {
                Logger.w("getNextTask failed with HTTP ${response.code()}: ${response.message()}", TAG)
                null
            }
        } catch (e: Exception) {
            // Rethrowing keeps cancellation working, because the broad catch would otherwise
            // swallow it as a null result.
            if (e is kotlinx.coroutines.CancellationException) throw e
            Logger.e("getNextTask error", e, TAG)
            null
        }
    }

    override suspend fun executeTask(task: Task): TaskResult {
        return executionMutex.withLock {
            // Only the published copy gets RUNNING; the caller's task object is left unchanged.
            _activeTask.value = task.copy(status = TaskStatus.RUNNING)

            // The row is written before execution so updateStatus later has a row with this id to
            // change.
            taskHistoryDao.insert(
                TaskHistoryEntity(
                    id = task.id,
                    type = task.type.name,
                    status = "RUNNING",
                    startedAt = System.currentTimeMillis()
                )
            )

            // If execute throws, updateStatus is skipped and the exception reaches the caller. The
            // finally block still clears the active task.
            try {
                val result = taskExecutor.execute(task)
                // The outcome comes only from result.success, so a result with success=false is
                // recorded as FAILED rather than raising an error.
                val finalStatus = if (result.success) "COMPLETED" else "FAILED"
                taskHistoryDao.updateStatus(task.id, finalStatus, System.currentTimeMillis())
                result
            } finally {
                _activeTask.value = null
            }
        }
    }

    /**
     * New collectors receive the current value at once, then each later change.
     */
    override fun observeActiveTask(): Flow<Task?> = _activeTask.asStateFlow()

    /**
     * History rows store no payload, so payload is empty. creditsEarned fills costCredits and
     * startedAt fills createdAt. No catch surrounds valueOf here, so a stored name that the enum
     * lacks throws to the caller.
     */
    override suspend fun getTaskHistory(limit: Int): List<Task> {
        return taskHistoryDao.getRecent(limit).map { entity ->
            Task(
                id = entity.id,
                type = TaskType.valueOf(entity.type),
                payload = emptyMap(),
                status = TaskStatus.valueOf(entity.status),
                costCredits = entity.creditsEarned,
                createdAt = entity.startedAt
            )
        }
    }

    override suspend fun createTask(
        type: TaskType,
        payload: Map<String, Any>,
        priority: Int,
        minRamMb: Int?,
        minStorageGb: Int?,
        countryCode: String?
    ): Result<Task> {
        return try {
            // Requirements are sent only when at least one limit is given. For example,
            // minRamMb=2048 alone sends min_ram_mb=2048 with the other two null, while three nulls
            // send no requirements object.
            val requirements = if (minRamMb != null || minStorageGb != null || countryCode != null) {
                TaskRequirementsRequest(
                    min_ram_mb = minRamMb,
                    min_storage_gb = minStorageGb,
                    country_code = countryCode
                )
            } else null
            val request = CreateTaskRequest(
                type = type.name.lowercase(),
                payload = payload,
                requirements = requirements,
                priority = priority
            )
            val response = taskApi.createTask(request)
            if (response.isSuccessful) {
                // A 2xx response with no body still counts as a failure. The return leaves the
                // whole function from inside the try.
                val dto = response.body() ?: return Result.failure(Exception("Empty response"))
                Result.success(dto.toDomain())
            } else {
                Result.failure(Exception("Create task failed: HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Logger.e("createTask error", e, TAG)
            Result.failure(e)
        }
    }

    override suspend fun getTaskStatus(taskId: String): Result<Task> {
        return try {
            val response = taskApi.getTaskStatus(taskId)
            if (response.isSuccessful) {
                val dto = response.body() ?: return Result.failure(Exception("Empty response"))
                Result.success(dto.toDomain())
            } else {
                Result.failure(Exception("Get task status failed: HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Logger.e("getTaskStatus error", e, TAG)
            Result.failure(e)
        }
    }

    /**
     * Any 2xx response with a body is reported with success = true, and the server's result map
     * becomes data.
     */
    override suspend fun getTaskResult(taskId: String): Result<TaskResult> {
        return try {
            val response = taskApi.getTaskResult(taskId)
            if (response.isSuccessful) {
                val dto = response.body() ?: return Result.failure(Exception("Empty response"))
                Result.success(
                    TaskResult(
                        taskId = dto.task_id,
                        success = true,
                        data = dto.result
                    )
                )
            } else {
                Result.failure(Exception("Get task result failed: HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Logger.e("getTaskResult error", e, TAG)
            Result.failure(e)
        }
    }

    /**
     * Success reflects only the HTTP status; no local state such as _activeTask is touched.
     */
    override suspend fun cancelTask(taskId: String): Result<Unit> {
        return try {
            val response = taskApi.cancelTask(taskId)
            if (response.isSuccessful) {
                Result.success(Unit)
            } else {
                Result.failure(Exception("Cancel task failed: HTTP ${response.code()}"))
            }
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Logger.e("cancelTask error", e, TAG)
            Result.failure(e)
        }
    }

    /**
     * Failures are only logged, so the caller cannot tell whether the report was delivered. A null
     * data map is sent as an empty map.
     */
    override suspend fun reportComplete(taskId: String, result: TaskResult) {
        try {
            val response = taskApi.completeTask(
                taskId,
                TaskCompleteRequest(result = result.data ?: emptyMap())
            )
            if (!response.isSuccessful) {
                Logger.w("reportComplete failed for task $taskId: HTTP ${response.code()}", TAG)
            }
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Logger.e("reportComplete error for task $taskId", e, TAG)
        }
    }

    /**
     * Uses the same log-only handling as reportComplete, so a failed report does not reach the
     * caller.
     */
    override suspend fun reportFailure(taskId: String, error: String) {
        try {
            val response = taskApi.failTask(
                taskId,
                TaskFailRequest(error = error)
            )
            if (!response.isSuccessful) {
                Logger.w("reportFailure failed for task $taskId: HTTP ${response.code()}", TAG)
            }
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Logger.e("reportFailure error for task $taskId", e, TAG)
        }
    }

    /**
     * Mapping is lenient. A type string with no matching constant becomes COMPUTE, and a status
     * string with none becomes PENDING, so unexpected server values never fail createTask or
     * getTaskStatus.
     */
    private fun TaskResponse.toDomain(): Task {
        return Task(
            id = id,
            type = try { TaskType.valueOf(type.uppercase()) } catch (_: Exception) { TaskType.COMPUTE },
            payload = payload,
            priority = priority,
            status = try { TaskStatus.valueOf(status.uppercase()) } catch (_: Exception) { TaskStatus.PENDING },
            costCredits = cost_credits
        )
    }
}
