package com.raldenor.data.task.executor

import com.raldenor.core.common.util.Logger
import com.raldenor.domain.task.model.Task
import com.raldenor.domain.task.model.TaskResult
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Compute task executor - handles CPU-bound work like data transformation,
 * JavaScript execution, math and hash operations.
 */
@Singleton
class ComputeTaskExecutor @Inject constructor(
    private val jsRuntimeExecutor: JsRuntimeExecutor
) {
    suspend fun execute(task: Task): TaskResult = withContext(Dispatchers.Default) {
        Logger.i("ComputeTaskExecutor: starting task ${task.id}")

        // A missing or non-string "action" falls back to "echo", so an empty payload still
        // succeeds and returns the payload.
        val action = task.payload["action"] as? String ?: "echo"

        when (action) {
            "echo" -> executeEcho(task)
            "hash" -> executeHash(task)
            "math" -> executeMath(task)
            "js_execute" -> jsRuntimeExecutor.execute(task)
            "json_transform" -> executeJsonTransform(task)
            else -> TaskResult(
                taskId = task.id,
                success = false,
                data = null,
                error = "Unknown compute action: $action"
            )
        }
    }

    private fun executeEcho(task: Task): TaskResult {
        return TaskResult(
            taskId = task.id,
            success = true,
            data = mapOf("echo" to task.payload, "type" to "compute")
        )
    }

    private fun executeHash(task: Task): TaskResult {
        val input = task.payload["input"] as? String
            ?: return TaskResult(task.id, false, null, "Missing 'input' for hash")

        val algorithm = task.payload["algorithm"] as? String ?: "SHA-256"

        return try {
            // An unknown algorithm name throws NoSuchAlgorithmException, which the catch below
            // turns into a failed result.
            val digest = MessageDigest.getInstance(algorithm)
            // Kotlin's toByteArray() encodes as UTF-8, but input_length counts characters: "é" is
            // 1 character and 2 bytes.
            val hashBytes = digest.digest(input.toByteArray())
            // Each byte becomes two lowercase hex digits, so a SHA-256 digest of 32 bytes gives a
            // 64-character string.
            val hex = hashBytes.joinToString("") { "%02x".format(it) }

            TaskResult(
                taskId = task.id,
                success = true,
                data = mapOf(
                    "hash" to hex,
                    "algorithm" to algorithm,
                    "input_length" to input.length
                )
            )
        } catch (e: Exception) {
            TaskResult(task.id, false, null, "Hash error: ${e.message}")
        }
    }

    private fun executeMath(task: Task): TaskResult {
        val operation = task.payload["operation"] as? String ?: "add"
        // Any Number is widened to Double, so 2 + 3 returns 5.0. A numeric string such as "2"
        // counts as missing.
        val a = (task.payload["a"] as? Number)?.toDouble()
            ?: return TaskResult(task.id, false, null, "Missing 'a'")
        val b = (task.payload["b"] as? Number)?.toDouble()
            ?: return TaskResult(task.id, false, null, "Missing 'b'")

        val result = when (operation) {
            "add" -> a + b
            "subtract" -> a - b
            "multiply" -> a * b
            "divide" -> if (b != 0.0) a / b else return TaskResult(task.id, false, null, "Division by zero")
            "power" -> Math.pow(a, b)
            else -> return TaskResult(task.id, false, null, "Unknown operation: $operation")
        }

        return TaskResult(
            taskId = task.id,
            success = true,
            data = mapOf("result" to result, "operation" to operation)
        )
    }

    private fun executeJsonTransform(task: Task): TaskResult {
        val inputJson = task.payload["input_json"] as? String
            ?: return TaskResult(task.id, false, null, "Missing 'input_json'")
        // A value that is not a List is treated as absent, so the whole object is returned.
        val extractKeys = task.payload["extract_keys"] as? List<*>

        return try {
            // Malformed text or a top-level array throws here and becomes a failed result.
            val json = JSONObject(inputJson)
            
            val result = if (extractKeys != null) {
                // Extract only specified keys
                val map = mutableMapOf<String, Any>()
                for (key in extractKeys) {
                    // Keys are matched by toString(), so 1 selects "1". Absent keys are skipped
                    // and duplicates collapse into one entry.
                    val k = key.toString()
                    if (json.has(k)) {
                        // Nested objects and arrays stay as org.json types, and a JSON null is
                        // stored as JSONObject.NULL.
                        map[k] = json.get(k)
                    }
                }
                map
            } else {
                // Return entire object as a map
                val map = mutableMapOf<String, Any>()
                json.keys().forEach { key ->
                    map[key] = json.get(key)
                }
                map
            }

            TaskResult(
                taskId = task.id,
                success = true,
                data = mapOf("transformed" to result, "keys_count" to result.size)
            )
        } catch (e: Exception) {
            TaskResult(task.id, false, null, "JSON transform error: ${e.message}")
        }
    }
}
