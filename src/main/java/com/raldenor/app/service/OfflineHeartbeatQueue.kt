package com.raldenor.app.service

import android.content.Context
import android.content.SharedPreferences
import com.raldenor.core.common.util.Logger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Persists heartbeat payloads to SharedPreferences so they can be retried
 * later.
 *
 * Payloads are stored as pipe-delimited strings:
 *   "{nodeId}|{batteryPercent}|{networkType}"
 * keyed by the timestamp of enqueuing.
 */
@Singleton
class OfflineHeartbeatQueue @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Enqueue a heartbeat payload for later retry.
     *
     * @param nodeId the node identifier
     * @param batteryPercent battery level
     * @param networkType the network type
     * @param timestamp the enqueue time; a re-queued heartbeat keeps its original one
     */
    fun enqueue(nodeId: String, batteryPercent: Int, networkType: String, timestamp: Long = System.currentTimeMillis()) {
        // Keys are millisecond timestamps, so two enqueues in the same millisecond share a key and
        // the later payload replaces the earlier one.
        val key = timestamp.toString()
        val value = "$nodeId|$batteryPercent|$networkType"
        prefs.edit().putString(key, value).apply()
        Logger.d("Offline heartbeat queued (nodeId=$nodeId)", TAG)

        // Prune stale entries older than 24 hours
        cleanup()
    }

    /**
     * Drain the queue, returning all queued heartbeats in timestamp order
     * (oldest first).
     */
    fun dequeueAll(): List<QueuedHeartbeat> {
        val result = mutableListOf<QueuedHeartbeat>()
        val all = prefs.all
        if (all.isEmpty()) return result

        val editor = prefs.edit()
        for ((key, value) in all) {
            if (value is String) {
                val parts = value.split("|")
                // Entries with fewer than three fields are skipped here but still removed below,
                // so malformed payloads are dropped, not retried.
                if (parts.size >= 3) {
                    result.add(
                        QueuedHeartbeat(
                            nodeId = parts[0],
                            batteryPercent = parts[1].toIntOrNull() ?: 0,
                            networkType = parts[2],
                            timestamp = key.toLongOrNull() ?: 0L
                        )
                    )
                }
                editor.remove(key)
            }
        }
        editor.apply()
        Logger.d("Dequeued ${result.size} offline heartbeat(s)", TAG)
        // The map from prefs.all has no defined order, so results are sorted by key timestamp,
        // oldest first.
        return result.sortedBy { it.timestamp }
    }

    /**
     * Returns true if there are queued heartbeats waiting.
     */
    fun isNotEmpty(): Boolean = prefs.all.isNotEmpty()

    private fun cleanup() {
        val now = System.currentTimeMillis()
        val cutoff = now - MAX_AGE_MS
        val editor = prefs.edit()
        var pruned = 0
        for (key in prefs.all.keys) {
            // Non-numeric keys count as 0, which is always below the cutoff, so they are pruned on
            // every enqueue.
            val ts = key.toLongOrNull() ?: 0L
            if (ts < cutoff) {
                editor.remove(key)
                pruned++
            }
        }
        if (pruned > 0) {
            editor.apply()
            Logger.d("Cleaned up $pruned stale offline heartbeat(s)", TAG)
        }
    }

    companion object {
        private const val TAG = "OfflineHeartbeatQueue"
        private const val PREFS_NAME = "offline_heartbeats"
        /**
         * 24 * 60 * 60 * 1000 = 86,400,000 ms.
         */
        private const val MAX_AGE_MS = 24 * 60 * 60 * 1000L // 24 hours
    }
}
