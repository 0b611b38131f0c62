package com.raldenor.data.server.ktor.handler

import com.raldenor.data.task.executor.TaskExecutor
import com.raldenor.domain.task.model.Task
import com.raldenor.domain.task.model.TaskType
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs tasks posted to the local server's /task routes through the [TaskExecutor].
 *
 * The body is a JSON task: `{"id": "...", "type": "js_runtime", "payload": {...}, "priority": 5}`
 * (`task_id` is accepted for `id`).
 */
class TaskHandler @Inject constructor(
    private val taskExecutor: TaskExecutor,
) {

    suspend fun handleTask(body: String): Map<String, Any?> {
        val json = JSONObject(body)
        val id = json.optString("id").ifEmpty { json.getString("task_id") }
        val task = Task(
            id = id,
            type = TaskType.valueOf(json.getString("type").uppercase()),
            payload = json.optJSONObject("payload")?.let { toMap(it) } ?: emptyMap(),
            priority = json.optInt("priority", 5),
        )
        val result = taskExecutor.execute(task)
        return mapOf(
            "task_id" to result.taskId,
            "status" to if (result.success) "completed" else "failed",
            "success" to result.success,
            "data" to result.data,
            "error" to result.error,
            "execution_time_ms" to result.executionTimeMs,
        )
    }

    fun getActiveTask(): Map<String, String>? {
        val task = taskExecutor.getActiveTasks().firstOrNull() ?: return null
        return mapOf("id" to task.id, "type" to task.type.name, "status" to task.status.name)
    }

    private fun toMap(obj: JSONObject): Map<String, Any> =
        obj.keys().asSequence().mapNotNull { key -> toValue(obj.get(key))?.let { key to it } }.toMap()

    private fun toValue(value: Any?): Any? = when (value) {
        null, JSONObject.NULL -> null
        is JSONObject -> toMap(value)
        is JSONArray -> (0 until value.length()).mapNotNull { toValue(value.get(it)) }
        else -> value
    }
}
