/*
 * Runs storage tasks against flat files kept in one app-private directory. execute reads the
 * payload's action, using store when none is given, and hands the task to one private handler per
 * action on the IO dispatcher. Each handler turns bad input and caught exceptions into a failed
 * TaskResult instead of throwing. Every key goes through sanitizeKey before it becomes a file
 * name, so all handlers share the same key-to-file mapping. Store and sync both enforce the
 * per-entry cap and a total quota summed over the directory. Sync first downloads through a
 * bounded reader and optionally verifies a SHA-256 hash before the quota check and the write.
 */
package com.raldenor.data.task.executor

import android.content.Context
import com.raldenor.core.common.util.Logger
import com.raldenor.domain.task.model.Task
import com.raldenor.domain.task.model.TaskResult
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles storage tasks.
 *
 * Supported actions:
 * - `store`: Save data. Payload: { "action": "store", "key": string, "data": string }
 * - `retrieve`: Get data. Payload: { "action": "retrieve", "key": string }
 * - `delete`: Delete data. Payload: { "action": "delete", "key": string }
 * - `list`: List stored keys. Payload: { "action": "list" }
 * - `info`: Storage usage. Payload: { "action": "info" }
 * - `sync`: Download data from a URL and store it locally. Payload: { "action": "sync", "key": string, "source_url": string }
 *
 * All storage operations are scoped to the app's private directory.
 * Strict size limits: 10 MB per entry, 100 MB total.
 */
@Singleton
class StorageTaskExecutor @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private companion object {
        /**
         * Integer division by 1_048_576 in the error texts turns these limits into 10 and 100.
         */
        const val MAX_FILE_SIZE_BYTES = 10_485_760L // 10 MB
        const val MAX_TOTAL_STORAGE_BYTES = 104_857_600L // 100 MB
    }

    /**
     * The directory is created on first access and reused for every later call on this singleton.
     */
    private val storageDir: File by lazy {
        File(context.filesDir, "raldenor_storage").also { it.mkdirs() }
    }

    /**
     * withContext(Dispatchers.IO) lets the blocking file and network calls in the handlers run off
     * the caller's thread.
     */
    suspend fun execute(task: Task): TaskResult = withContext(Dispatchers.IO) {
        Logger.i("StorageTaskExecutor: starting task ${task.id}")

        // A missing or non-string action falls back to store.
        val action = task.payload["action"] as? String ?: "store"

        when (action) {
            "store" -> executeStore(task)
            "retrieve" -> executeRetrieve(task)
            "delete" -> executeDelete(task)
            "list" -> executeList(task)
            "info" -> executeInfo(task)
            "sync" -> executeSync(task)
            else -> TaskResult(
                taskId = task.id,
                success = false,
                error = "Unknown storage action: $action",
            )
        }
    }

    private fun executeStore(task: Task): TaskResult {
        val key = task.payload["key"] as? String
            ?: return TaskResult(taskId = task.id, success = false, error = "Missing 'key'")
        val data = task.payload["data"] as? String
            ?: return TaskResult(taskId = task.id, success = false, error = "Missing 'data'")

        // Each character is replaced one-for-one, so the name is empty only when the key itself is
        // empty.
        val safeName = sanitizeKey(key)
        if (safeName.isEmpty()) {
            return TaskResult(taskId = task.id, success = false, error = "Invalid key")
        }

        val bytes = data.toByteArray(Charsets.UTF_8)
        if (bytes.size > MAX_FILE_SIZE_BYTES) {
            return TaskResult(taskId = task.id, success = false, error = "Data exceeds max size (${MAX_FILE_SIZE_BYTES / 1_048_576} MB)")
        }

        // The current size of the entry being overwritten is subtracted so it is not counted
        // twice. With 100 MB in use, 4 MB of it this key, a new 4 MB value gives 96 + 4 = 100 MB,
        // which is allowed because the check is strictly greater-than.
        val totalUsage = calculateTotalUsage() - File(storageDir, safeName).length()
        if (totalUsage + bytes.size > MAX_TOTAL_STORAGE_BYTES) {
            return TaskResult(taskId = task.id, success = false, error = "Storage quota exceeded (${MAX_TOTAL_STORAGE_BYTES / 1_048_576} MB)")
        }

        return try {
            // writeBytes replaces any earlier content under the same name.
            File(storageDir, safeName).writeBytes(bytes)
            TaskResult(
                taskId = task.id,
                success = true,
                data = mapOf("key" to key, "size_bytes" to bytes.size, "stored" to true),
            )
        } catch (e: Exception) {
            TaskResult(taskId = task.id, success = false, error = "Store error: ${e.message}")
        }
    }

    private fun executeRetrieve(task: Task): TaskResult {
        val key = task.payload["key"] as? String
            ?: return TaskResult(taskId = task.id, success = false, error = "Missing 'key'")

        // Different keys can map to the same file; for example, "a/b" and "a_b" both become "a_b".
        val safeName = sanitizeKey(key)
        val file = File(storageDir, safeName)
        if (!file.exists()) {
            return TaskResult(taskId = task.id, success = false, error = "Key not found: $key")
        }

        return try {
            val data = file.readText(Charsets.UTF_8)
            TaskResult(
                taskId = task.id,
                success = true,
                data = mapOf("key" to key, "data" to data, "size_bytes" to file.length()),
            )
        } catch (e: Exception) {
            TaskResult(taskId = task.id, success = false, error = "Retrieve error: ${e.message}")
        }
    }

    private fun executeDelete(task: Task): TaskResult {
        val key = task.payload["key"] as? String
            ?: return TaskResult(taskId = task.id, success = false, error = "Missing 'key'")

        val safeName = sanitizeKey(key)
        // An empty name would resolve to the storage directory itself
        if (safeName.isEmpty()) {
            return TaskResult(taskId = task.id, success = false, error = "Invalid key")
        }
        val file = File(storageDir, safeName)
        if (!file.exists()) {
            return TaskResult(taskId = task.id, success = false, error = "Key not found: $key")
        }

        return try {
            val deleted = file.delete()
            // success mirrors the boolean from File.delete, so a refused delete is reported as a
            // failure with deleted false.
            TaskResult(taskId = task.id, success = deleted, data = mapOf("key" to key, "deleted" to deleted))
        } catch (e: Exception) {
            TaskResult(taskId = task.id, success = false, error = "Delete error: ${e.message}")
        }
    }

    private fun executeList(task: Task): TaskResult {
        return try {
            // listFiles returns null when the directory cannot be read, which yields an empty list
            // and a count of 0. Keys are reported as the sanitized file names, not the original
            // keys.
            val entries = storageDir.listFiles()?.map { file ->
                mapOf(
                    "key" to file.name,
                    "size_bytes" to file.length(),
                    "modified" to file.lastModified(),
                )
            } ?: emptyList<Map<String, Any>>()

            TaskResult(
                taskId = task.id,
                success = true,
                data = mapOf("entries" to entries, "count" to entries.size),
            )
        } catch (e: Exception) {
            TaskResult(taskId = task.id, success = false, error = "List error: ${e.message}")
        }
    }

    private fun executeInfo(task: Task): TaskResult {
        val totalUsage = calculateTotalUsage()
        // Reads the directory a second time after calculateTotalUsage, so both figures come from
        // separate listings.
        val fileCount = storageDir.listFiles()?.size ?: 0

        return TaskResult(
            taskId = task.id,
            success = true,
            data = mapOf(
                "used_bytes" to totalUsage,
                "max_bytes" to MAX_TOTAL_STORAGE_BYTES,
                "available_bytes" to (MAX_TOTAL_STORAGE_BYTES - totalUsage),
                "file_count" to fileCount,
            ),
        )
    }

    /**
     * Sync: Download data from a remote URL and store locally.
     * If content_hash is provided, verify SHA-256 of downloaded data.
     * Payload: { "action": "sync", "key": string, "source_url": string, "content_hash": string? }
     */
    private fun executeSync(task: Task): TaskResult {
        val key = task.payload["key"] as? String
            ?: return TaskResult(taskId = task.id, success = false, error = "Missing 'key'")
        val sourceUrl = task.payload["source_url"] as? String
            ?: return TaskResult(taskId = task.id, success = false, error = "Missing 'source_url'")
        // Optional; a null or empty value skips the hash check.
        val expectedHash = task.payload["content_hash"] as? String

        val safeName = sanitizeKey(key)
        if (safeName.isEmpty()) {
            return TaskResult(taskId = task.id, success = false, error = "Invalid key")
        }

        return try {
            val url = URL(sourceUrl)
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 10_000
            conn.readTimeout = 30_000
            conn.requestMethod = "GET"

            // Any status other than exactly 200, including other 2xx codes, is rejected.
            if (conn.responseCode != 200) {
                return TaskResult(taskId = task.id, success = false, error = "Source returned HTTP ${conn.responseCode}")
                    .also { conn.disconnect() }
            }

            // contentLengthLong is -1 when the server sends no length, so this early check passes
            // and readBounded alone enforces the cap.
            if (conn.contentLengthLong > MAX_FILE_SIZE_BYTES) {
                return TaskResult(taskId = task.id, success = false, error = "Synced data exceeds max size")
                    .also { conn.disconnect() }
            }

            // A null from readBounded means more than MAX_FILE_SIZE_BYTES arrived.
            val bytes = conn.inputStream.use { readBounded(it, MAX_FILE_SIZE_BYTES) }
                ?: return TaskResult(taskId = task.id, success = false, error = "Synced data exceeds max size")

            // Verify hash if provided
            if (!expectedHash.isNullOrEmpty()) {
                val digest = MessageDigest.getInstance("SHA-256")
                // Formats each byte as two lowercase hex digits, giving 64 characters. The
                // comparison is case-sensitive, so an uppercase expected hash never matches.
                val actualHash = digest.digest(bytes).joinToString("") { "%02x".format(it) }
                if (actualHash != expectedHash) {
                    return TaskResult(
                        taskId = task.id,
                        success = false,
                        error = "Hash mismatch: expected $expectedHash, got $actualHash",
                    )
                }
            }

            // Quota check
            val totalUsage = calculateTotalUsage() - File(storageDir, safeName).length()
            // Runs after the download and hash check, so a rejected download leaves the stored
            // entry untouched.
            if (totalUsage + bytes.size > MAX_TOTAL_STORAGE_BYTES) {
                return TaskResult(taskId = task.id, success = false, error = "Storage quota exceeded")
            }

            File(storageDir, safeName).writeBytes(bytes)

            TaskResult(
                taskId = task.id,
                success = true,
                data = mapOf(
                    "key" to key,
                    "size_bytes" to bytes.size,
                    "synced" to true,
                    "source" to sourceUrl,
                ),
            )
        } catch (e: Exception) {
            // Also catches malformed URLs and I/O and timeout errors from the connection.
            TaskResult(taskId = task.id, success = false, error = "Sync error: ${e.message}")
        }
    }

    private fun calculateTotalUsage(): Long {
        // Sums only the direct children of the directory. It returns 0 when listFiles returns
        // null.
        return storageDir.listFiles()?.sumOf { it.length() } ?: 0L
    }

    /** Reads the stream fully, or returns null as soon as more than [limit] bytes arrive. */
    private fun readBounded(input: InputStream, limit: Long): ByteArray? {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        var total = 0L
        while (true) {
            // read returns -1 at end of stream, which ends the loop.
            val n = input.read(buffer)
            if (n < 0) break
            total += n
            // The running total is checked before the bytes are copied, so a body of exactly limit
            // bytes is accepted and one byte more returns null.
            if (total > limit) return null
            out.write(buffer, 0, n)
        }
        return out.toByteArray()
    }

    /** Sanitize key to prevent path traversal. Only allow alphanumeric, dash, underscore, dot. */
    private fun sanitizeKey(key: String): String {
        // Every character outside letters, digits, dot, dash and underscore becomes an underscore.
        // For example, "../etc" becomes ".._etc", then "___etc" because it contains "..".
        // ".hidden" becomes "_hidden", while "a.b" stays unchanged. The result is then truncated
        // to 255 characters.
        return key.replace(Regex("[^a-zA-Z0-9._-]"), "_")
            .let { if (it.contains("..") || it.startsWith(".")) it.replace('.', '_') else it }
            .take(255)
    }
}
