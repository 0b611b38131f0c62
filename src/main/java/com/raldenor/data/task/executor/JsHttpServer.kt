package com.raldenor.data.task.executor

import com.raldenor.core.common.util.Logger
import com.raldenor.domain.task.model.Task
import com.raldenor.domain.task.model.TaskResult
import com.raldenor.domain.task.model.TaskType
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * Manages deployed JavaScript HTTP handlers.
 *
 * Deployed JS code becomes an HTTP endpoint. Each deployed handler is stored
 * in memory and executed via the JS runtime engine when a matching HTTP
 * request arrives.
 *
 * Deployments are persisted via [DeploymentStore]. On startup, call
 * [restoreDeployments] to re-load all saved deployments.
 */
@Singleton
class JsHttpServer @Inject constructor(
    private val jsRuntimeExecutor: JsRuntimeExecutor,
    private val deploymentStore: DeploymentStore
) {
    companion object {
        private const val TAG = "JsHttpServer"
        private const val MAX_LOG_ENTRIES = 500
        private const val MAX_DEPLOYMENTS = 3
    }

    data class JsDeployment(
        val id: String,
        val code: String,
        val deployedAt: Long = System.currentTimeMillis(),
        val status: DeploymentStatus = DeploymentStatus.RUNNING,
        val requestCount: Long = 0
    )

    enum class DeploymentStatus { RUNNING, STOPPED, ERROR }

    private val deployments = ConcurrentHashMap<String, JsDeployment>()
    /**
     * Serialises deploy calls only. Request handling and stop do not take this lock.
     */
    private val deployMutex = Mutex()
    /**
     * ArrayDeque is not thread-safe, so every access goes through logsMutex.
     */
    private val consoleLogs = ArrayDeque<Map<String, Any>>(MAX_LOG_ENTRIES)
    private val logsMutex = Mutex()

    /**
     * Restore all previously persisted deployments from [DeploymentStore].
     *
     * After this call, all saved deployments are in the running state and
     * their handlers are ready to serve requests.
     */
    suspend fun restoreDeployments() {
        val records = deploymentStore.load()
        if (records.isEmpty()) {
            Logger.i("No deployments to restore", TAG)
            return
        }

        for (record in records) {
            // Each record is handled on its own, so one failure does not stop the rest.
            // Cancellation is rethrown to keep coroutine cancellation working.
            try {
                // Restored deployments start RUNNING with requestCount reset to 0. Only deployedAt
                // is kept from the record.
                val deployment = JsDeployment(
                    id = record.id,
                    code = record.code,
                    deployedAt = record.deployedAt
                )
                deployments[record.id] = deployment
                Logger.i("Restored deployment: ${record.id}", TAG)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.e("Failed to restore deployment ${record.id}: ${e.message}", e, TAG)
            }
        }

        // Reports the number of stored records, including any that failed to restore.
        Logger.i("Restored ${records.size} deployments from storage", TAG)
    }

    /**
     * Deploy JavaScript code as an HTTP handler.
     */
    suspend fun deploy(code: String): Map<String, Any> = deployMutex.withLock {
        // Rejected code never reaches the test run and leaves the current deployments untouched.
        val sanitized = JsSandbox.validateCode(code)
        if (!sanitized.valid) {
            return@withLock mapOf(
                "success" to false,
                "error" to "Code validation failed: ${sanitized.reason}"
            )
        }

        // Stop old deployments
        for ((id, dep) in deployments) {
            if (dep.status == DeploymentStatus.RUNNING) {
                deployments[id] = dep.copy(status = DeploymentStatus.STOPPED)
                Logger.i("Stopped old deployment: $id", TAG)
            }
        }
        // After this, the map holds at most the single deployment created below.
        deployments.clear()

        // Create new deployment
        val deploymentId = "js_${System.currentTimeMillis()}"

        // Test execution (without __request handler)
        val testTask = Task(
            id = "test_$deploymentId",
            type = TaskType.JS_RUNTIME,
            payload = mapOf(
                "code" to code,
                "timeout_ms" to 5000L,
                "raw" to true
            )
        )
        // The test runs the code without __request, so only top-level statements execute, with a 5
        // s timeout.
        val testResult = jsRuntimeExecutor.execute(testTask)

        if (!testResult.success) {
            return@withLock mapOf(
                "success" to false,
                "error" to "Code test failed: ${testResult.error}"
            )
        }

        val deployment = JsDeployment(
            id = deploymentId,
            code = code
        )
        deployments[deploymentId] = deployment

        // Persist deployments
        deploymentStore.save(deployments)

        Logger.i("JS server deployed: $deploymentId (${code.length} chars)", TAG)

        mapOf(
            "success" to true,
            "deployment_id" to deploymentId,
            "status" to "running"
        )
    }

    /**
     * Execute an incoming request against the deployed handler.
     */
    suspend fun handleRequest(
        deploymentId: String,
        method: String,
        path: String,
        body: String?,
        headers: Map<String, String>
    ): Map<String, Any> {
        val deployment = deployments[deploymentId]
            ?: return mapOf("status" to 404, "body" to "Deployment not found: $deploymentId")

        // A stopped deployment stays in the map and answers 503 rather than 404.
        if (deployment.status != DeploymentStatus.RUNNING) {
            return mapOf("status" to 503, "body" to "Deployment is not running")
        }

        val requestCode = buildRequestHandler(deployment.code, method, path, body, headers)

        val task = Task(
            id = "req_${deployment.id}_${System.currentTimeMillis()}",
            type = TaskType.JS_RUNTIME,
            payload = mapOf(
                "code" to requestCode,
                "timeout_ms" to 30000L,
                "raw" to true
            )
        )

        val result = jsRuntimeExecutor.execute(task)
        // The request count is raised even when execution failed.
        collectLogs(deployment.id, method, path, result)

        // Increment request count
        deployments[deploymentId] = deployment.copy(requestCount = deployment.requestCount + 1)

        if (!result.success) {
            return mapOf(
                "status" to 500,
                "body" to "JS execution error: ${result.error}",
                "deployment_id" to deploymentId
            )
        }

        // A missing result becomes "". It fails JSON parsing and is returned as an empty 200 body.
        val rawResult = result.data?.get("result")?.toString() ?: ""
        val structured = parseStructuredResponse(rawResult)
        if (structured != null) {
            // A structured response keeps its own status, body and headers, with deployment_id
            // added.
            return structured + mapOf("deployment_id" to deploymentId)
        }

        return mapOf(
            "status" to 200,
            "body" to rawResult,
            "deployment_id" to deploymentId
        )
    }

    /**
     * Route an unknown HTTP request to the currently active deployment,
     * so the client does not have to know the deployment id.
     */
    suspend fun handleProxyRequest(
        method: String,
        path: String,
        body: String?,
        headers: Map<String, String>
    ): Map<String, Any> {
        // deploy leaves at most one deployment, so this is normally the latest one.
        val activeDeployment = deployments.values.firstOrNull { it.status == DeploymentStatus.RUNNING }
            ?: return mapOf(
                "status" to 404,
                "body" to "No active JS deployments"
            )

        return handleRequest(activeDeployment.id, method, path, body, headers)
    }

    /**
     * Stop a deployment.
     */
    fun stop(deploymentId: String): Map<String, Any> {
        val deployment = deployments[deploymentId]
            ?: return mapOf("success" to false, "error" to "Deployment not found")

        deployments[deploymentId] = deployment.copy(status = DeploymentStatus.STOPPED)
        deploymentStore.save(deployments)
        Logger.i("JS server stopped: $deploymentId", TAG)

        return mapOf("success" to true, "status" to "stopped")
    }

    /** Stop all deployments and clear stored deployments. */
    fun stopAll() {
        // Replacing values for existing keys while iterating a ConcurrentHashMap key view is
        // allowed, so this loop does not throw ConcurrentModificationException.
        for (id in deployments.keys) stop(id)
        deployments.clear()
        deploymentStore.clear()
        Logger.i("All JS servers stopped", TAG)
    }

    /**
     * Get status of all deployments.
     */
    fun getStatus(): Map<String, Any> {
        return mapOf(
            "total_deployments" to deployments.size,
            "max_deployments" to MAX_DEPLOYMENTS,
            "deployments" to deployments.values.map { d ->
                mapOf(
                    "id" to d.id,
                    "status" to d.status.name.lowercase(),
                    "deployed_at" to d.deployedAt,
                    "code_length" to d.code.length,
                    "request_count" to d.requestCount
                )
            }
        )
    }

    /**
     * Get the most recent console logs.
     */
    suspend fun getLogs(limit: Int = 100): List<Map<String, Any>> = logsMutex.withLock {
        // The limit is clamped to 1..MAX_LOG_ENTRIES: 0 yields 1 entry, 1000 yields at most 500.
        consoleLogs.takeLast(limit.coerceIn(1, MAX_LOG_ENTRIES))
    }

    private suspend fun collectLogs(deploymentId: String, method: String, path: String, result: TaskResult) {
        val logs = result.data?.get("logs") as? List<*> ?: return
        if (logs.isEmpty()) return

        // Every entry from one request shares this timestamp.
        val ts = System.currentTimeMillis()
        logsMutex.withLock {
            for (log in logs) {
                val logStr = log as String
                // Level comes only from the prefix. Any other tag, or no tag, counts as "log".
                val level = when {
                    logStr.startsWith("[error]") -> "error"
                    logStr.startsWith("[warn]") -> "warn"
                    else -> "log"
                }
                // Strips the first "[word] " tag found, e.g. "[warn] disk low" becomes "disk low".
                val message = logStr.replaceFirst(Regex("\\[\\w+] "), "")

                val entry = mapOf<String, Any>(
                    "timestamp" to ts,
                    "level" to level,
                    "message" to message,
                    "deployment_id" to deploymentId,
                    "method" to method,
                    "path" to path
                )

                // Keeps at most MAX_LOG_ENTRIES entries by dropping the oldest before appending.
                if (consoleLogs.size >= MAX_LOG_ENTRIES) consoleLogs.removeFirst()
                consoleLogs.addLast(entry)
            }
        }
    }

    /**
     * Detect and parse structured HTTP response JSON from JS handler output.
     *
     * JS handlers can emit: {"__pn_response":true,"status":404,"body":"...","headers":{...}}
     *
     * Returns a response map if the JSON is a structured response, null otherwise.
     */
    private fun parseStructuredResponse(raw: String): Map<String, Any>? {
        // Invalid JSON, a non-object, or any exception while reading fields returns null. The
        // output is then served unchanged as a 200 body.
        return try {
            val obj = JSONObject(raw)
            if (!obj.optBoolean("__pn_response", false)) return null

            // Missing status defaults to 200. Missing body defaults to "".
            val status = obj.optInt("status", 200)
            val body = obj.optString("body", "")

            val responseHeaders = mutableMapOf<String, String>()
            val headers = obj.optJSONObject("headers")
            if (headers != null) {
                for (key in headers.keys()) {
                    responseHeaders[key] = headers.getString(key)
                }
            }

            mapOf(
                "status" to status,
                "body" to body,
                "headers" to responseHeaders
            )
        } catch (_: Exception) {
            null
        }
    }

    private fun buildRequestHandler(
        userCode: String,
        method: String,
        path: String,
        body: String?,
        headers: Map<String, String>
    ): String {
        // Backslashes are escaped first so the backslashes added for quotes and newlines are not
        // doubled again. For example, a body of a"b becomes a\"b inside the JS string literal.
        val safeBody = body?.replace("\\", "\\\\")?.replace("\"", "\\\"")?.replace("\n", "\\n")
            ?.replace("\r", "\\r") ?: ""
        // Only backslash and quote are escaped here, unlike the body, which also escapes line
        // breaks.
        val safePath = path.replace("\\", "\\\\").replace("\"", "\\\"")
        val safeMethod = method.replace("\\", "\\\\").replace("\"", "\\\"")
        val hStr = headers.entries.joinToString(", ") { (k, v) ->
            "\"${k.replace("\\", "\\\\").replace("\"", "\\\"")}\": \"${v.replace("\\", "\\\\").replace("\"", "\\\"")}\""
        }

        // The user code is inlined after __request so its functions can read it. The final
        // String(...) expression is the script's result. Handler lookup order is handler, then
        // handleRequest, then main.
        return """
            var __request = {
                method: "$safeMethod",
                path: "$safePath",
                body: "$safeBody",
                headers: {$hStr}
            };

            $userCode

            String(
                (typeof handler === 'function') ? handler(__request) :
                (typeof handleRequest === 'function') ? handleRequest(__request) :
                (typeof main === 'function') ? main(__request) :
                "No handler function found (define handler, handleRequest, or main)"
            );
        """.trimIndent()
    }
}
