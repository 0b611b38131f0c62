package com.raldenor.data.task.executor

import com.raldenor.core.common.util.Logger
import com.raldenor.domain.task.model.Task
import com.raldenor.domain.task.model.TaskResult
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Handles RELAY and PROXY tasks: forwards one HTTP request for the coordinator and returns the
 * response.
 *
 * Payload: { "url": string, "method": string (GET), "headers": {name: value}, "body": string }
 */
@Singleton
class RelayTaskExecutor @Inject constructor() {

    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()

    suspend fun execute(task: Task): TaskResult = withContext(Dispatchers.IO) {
        Logger.i("RelayTaskExecutor: starting task ${task.id}")

        val url = task.payload["url"] as? String
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return@withContext TaskResult(task.id, false, null, "Missing or invalid 'url' for relay")
        }
        val method = (task.payload["method"] as? String ?: "GET").uppercase()
        val body = (task.payload["body"] as? String)
            ?.takeIf { method != "GET" && method != "HEAD" }
            ?.toRequestBody()

        try {
            val builder = Request.Builder().url(url).method(method, body)
            (task.payload["headers"] as? Map<*, *>)?.forEach { (name, value) ->
                if (name != null && value != null) builder.addHeader(name.toString(), value.toString())
            }
            httpClient.newCall(builder.build()).execute().use { response ->
                TaskResult(
                    taskId = task.id,
                    success = true,
                    data = mapOf(
                        "status" to response.code,
                        "headers" to response.headers.toMap(),
                        "body" to (response.body?.string() ?: ""),
                    )
                )
            }
        } catch (e: Exception) {
            TaskResult(task.id, false, null, "Relay error: ${e.message}")
        }
    }
}
