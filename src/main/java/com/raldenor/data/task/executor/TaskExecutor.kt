/*
 * Runs tasks by routing each to an executor for its type, under two concurrency limits: a global
 * cap of eight and a smaller cap per type. execute takes the total permit, then the type permit,
 * then calls executeInternal. executeInternal records the task in a shared map, dispatches it,
 * times it and turns ordinary exceptions into failed TaskResults. executeBatch starts every task
 * in this class's own scope and waits for the results in input order. The active-task map and its
 * count flow change on entry and in finally, so observers see a task only while it runs.
 */
package com.raldenor.data.task.executor

import com.raldenor.core.common.util.Logger
import com.raldenor.domain.task.model.Task
import com.raldenor.domain.task.model.TaskResult
import com.raldenor.domain.task.model.TaskType
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

@Singleton
class TaskExecutor @Inject constructor(
    private val computeExecutor: ComputeTaskExecutor,
    private val storageExecutor: StorageTaskExecutor,
    private val relayExecutor: RelayTaskExecutor,
    private val jsRuntimeExecutor: JsRuntimeExecutor,
    private val vmTaskExecutor: VmTaskExecutor
) {
    
    companion object {
        private const val TAG = "TaskExecutor"
        /**
         * The type caps add up to 2+3+5+1+1 = 12, above this total of 8, so a busy mix of types
         * can wait on the shared limit while its own type still has room.
         */
        private const val MAX_TOTAL_CONCURRENT = 8
        private const val MAX_COMPUTE_CONCURRENT = 2
        private const val MAX_STORAGE_CONCURRENT = 3
        private const val MAX_RELAY_CONCURRENT = 5
        /**
         * STATIC_SITE, TELEGRAM_BOT and CONTAINER all share the single VM permit, so only one of
         * them runs at a time.
         */
        private const val MAX_JS_RUNTIME_CONCURRENT = 1
        private const val MAX_VM_CONCURRENT = 1
    }

    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Logger.e("Uncaught exception in TaskExecutor", throwable, TAG)
    }

    /**
     * SupervisorJob stops one failing child from cancelling its siblings or the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + exceptionHandler)
    
    private val totalSemaphore = Semaphore(MAX_TOTAL_CONCURRENT)
    private val computeSemaphore = Semaphore(MAX_COMPUTE_CONCURRENT)
    private val storageSemaphore = Semaphore(MAX_STORAGE_CONCURRENT)
    private val relaySemaphore = Semaphore(MAX_RELAY_CONCURRENT)
    private val jsRuntimeSemaphore = Semaphore(MAX_JS_RUNTIME_CONCURRENT)
    private val vmSemaphore = Semaphore(MAX_VM_CONCURRENT)
    
    /**
     * Keyed by task id, so two running tasks with the same id share one entry, and the first to
     * finish removes it while the other still runs.
     */
    private val activeTasks = ConcurrentHashMap<String, Task>()
    private val _activeTaskCount = MutableStateFlow(0)
    val activeTaskCount: StateFlow<Int> = _activeTaskCount.asStateFlow()

    suspend fun execute(task: Task): TaskResult {
        Logger.i("Queuing task ${task.id} of type ${task.type}", TAG)
        
        val typeSemaphore = when (task.type) {
            TaskType.COMPUTE -> computeSemaphore
            TaskType.STORAGE -> storageSemaphore
            TaskType.RELAY, TaskType.PROXY -> relaySemaphore
            TaskType.JS_RUNTIME -> jsRuntimeSemaphore
            TaskType.STATIC_SITE, TaskType.TELEGRAM_BOT, TaskType.CONTAINER -> vmSemaphore
        }
        
        // The total permit is held while waiting for the type permit: with three queued COMPUTE
        // tasks, two run and the third holds one of the eight total permits while it waits.
        return totalSemaphore.withPermit {
            typeSemaphore.withPermit {
                executeInternal(task)
            }
        }
    }

    suspend fun executeBatch(tasks: List<Task>): List<TaskResult> {
        Logger.i("Executing batch of ${tasks.size} tasks", TAG)
        
        // All deferreds are created before any await, so tasks run concurrently, yet results keep
        // the order of the input list.
        return tasks.map { task ->
            scope.async {
                execute(task)
            }
        }.map { it.await() }
    }

    private suspend fun executeInternal(task: Task): TaskResult {
        val startTime = System.currentTimeMillis()
        activeTasks[task.id] = task
        // The count is read from the map size rather than incremented, so the flow always matches
        // the map.
        _activeTaskCount.value = activeTasks.size
        
        Logger.d("Executing task ${task.id} (${activeTasks.size} active)", TAG)
        
        return try {
            val result = when (task.type) {
                TaskType.COMPUTE -> computeExecutor.execute(task)
                TaskType.STORAGE -> storageExecutor.execute(task)
                TaskType.RELAY, TaskType.PROXY -> relayExecutor.execute(task)
                TaskType.JS_RUNTIME -> jsRuntimeExecutor.execute(task)
                TaskType.STATIC_SITE, TaskType.TELEGRAM_BOT, TaskType.CONTAINER -> vmTaskExecutor.execute(task)
            }
            
            val executionTime = System.currentTimeMillis() - startTime
            Logger.i("Task ${task.id} completed in ${executionTime}ms", TAG)
            
            // The time is taken after both permits were acquired, so it excludes queue wait and
            // replaces any time the sub-executor reported.
            result.copy(executionTimeMs = executionTime)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val executionTime = System.currentTimeMillis() - startTime
            Logger.e("Task ${task.id} failed", e, TAG)
            
            TaskResult(
                taskId = task.id,
                success = false,
                error = e.message ?: "Unknown error",
                executionTimeMs = executionTime
            )
        } finally {
            activeTasks.remove(task.id)
            _activeTaskCount.value = activeTasks.size
        }
    }

    fun getActiveTasks(): List<Task> {
        // Returns a copied list, so later map changes do not affect the caller.
        return activeTasks.values.toList()
    }

    fun isTaskActive(taskId: String): Boolean {
        return activeTasks.containsKey(taskId)
    }
}
