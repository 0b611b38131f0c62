/*
 * Holds one node record for an admin client, filled by Gson from JSON whose snake_case keys map to
 * camelCase properties through SerializedName; id, name, status and city use their own names as
 * keys. Counts, sizes and scores stay plain numbers, and timestamps stay unparsed strings.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * With no default values, Gson builds this without running the constructor, so an absent key
 * leaves even a non-null property null or zero.
 */
data class AdminNodeDto(
    val id: String,
    @SerializedName("user_id") val userId: String,
    @SerializedName("device_id") val deviceId: String,
    val name: String,
    val status: String,
    @SerializedName("country_code") val countryCode: String?,
    val city: String?,
    @SerializedName("ip_address") val ipAddress: String?,
    @SerializedName("device_model") val deviceModel: String?,
    @SerializedName("os_version") val osVersion: String?,
    @SerializedName("app_version") val appVersion: String?,
    @SerializedName("ram_total_mb") val ramTotalMb: Int,
    @SerializedName("ram_allocated_mb") val ramAllocatedMb: Int,
    @SerializedName("storage_total_gb") val storageTotalGb: Int,
    @SerializedName("storage_allocated_gb") val storageAllocatedGb: Int,
    @SerializedName("cpu_cores") val cpuCores: Int,
    @SerializedName("cpu_allocated_percent") val cpuAllocatedPercent: Int,
    @SerializedName("reliability_score") val reliabilityScore: Double,
    @SerializedName("tasks_completed") val tasksCompleted: Int,
    @SerializedName("tasks_failed") val tasksFailed: Int,
    @SerializedName("uptime_seconds") val uptimeSeconds: Long,
    @SerializedName("total_earned_credits") val totalEarnedCredits: Long,
    @SerializedName("last_heartbeat_at") val lastHeartbeatAt: String?,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String,
)
