/*
 * Lists a task's node requirements, decoded by Gson from snake_case JSON keys.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so null means that requirement was absent or null in the JSON.
 */
data class TaskRequirementsDto(
    @SerializedName("min_ram_mb") val minRamMb: Int?,
    @SerializedName("min_storage_gb") val minStorageGb: Int?,
    @SerializedName("min_cpu_cores") val minCpuCores: Int?,
    @SerializedName("country_code") val countryCode: String?,
    @SerializedName("min_reliability_score") val minReliabilityScore: Double?
)
