/*
 * Heartbeat reply whose constructor defaults the next interval to 900 and pending tasks to null.
 */
package com.raldenor.core.network.model.request

data class HeartbeatResponse(
    val status: String,
    val next_interval_sec: Int = 900,
    val pending_tasks: List<PendingTaskDto>? = null
)
