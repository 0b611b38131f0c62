/*
 * Immutable record of one device with its hardware figures, status and task counters; the last
 * heartbeat may be null.
 */
package com.raldenor.feature.admin

data class AdminNode(
    val id: String,
    val userId: String,
    val deviceModel: String,
    val status: String,
    val cpuCores: Int,
    val ramMb: Int,
    val storageMb: Int,
    val lastHeartbeat: Long?,
    val tasksCompleted: Int,
    val tasksFailed: Int
)
