package com.raldenor.app.service

/**
 * A queued heartbeat payload awaiting retry.
 */
data class QueuedHeartbeat(
    val nodeId: String,
    val batteryPercent: Int,
    val networkType: String,
    val timestamp: Long
)
