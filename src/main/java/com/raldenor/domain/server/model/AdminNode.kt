/*
 * Immutable record of one node: device and location details, RAM, storage and CPU figures, battery
 * state, task counts, reliability and uptime metrics, and timestamps, with nullable fields for
 * values that may be unknown.
 */
package com.raldenor.domain.server.model

import java.time.Instant

/**
 * Qualification and accrual summary default to null, so they can be omitted when constructing.
 */
data class AdminNode(
    val id: String,
    val userId: String,
    val status: String,
    val deviceName: String?,
    val deviceModel: String?,
    val osVersion: String?,
    val appVersion: String?,
    val countryCode: String?,
    val city: String?,
    val ipAddress: String?,
    val totalRamMb: Int,
    val availableRamMb: Int,
    val totalStorageMb: Int,
    val availableStorageMb: Int,
    val cpuCores: Int,
    val batteryLevel: Int?,
    val isCharging: Boolean?,
    val reliabilityScore: Double,
    val tasksCompleted: Int,
    val tasksFailed: Int,
    val totalEarnedCredits: Long,
    val averageResponseTimeMs: Long,
    val uptimePercent: Double,
    val lastHeartbeatAt: Instant?,
    val lastTaskCompletedAt: Instant?,
    val createdAt: Instant,
    val updatedAt: Instant,
    val qualification: AdminNodeQualification? = null,
    val accrualSummary: AdminNodeAccrualSummary? = null,
)
