/*
 * Models aggregate provider statistics parsed by Gson, covering node counts, assignments, ratings,
 * uptime and task outcomes.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * Node, assignment, review and task counts are plain Ints, while averageRating, uptimePercent and
 * reliabilityScore pass through StringOrDoubleAdapter. No property has a default value, so Kotlin
 * callers must supply every field.
 */
data class ProviderStatsResponse(
    @SerializedName("total_nodes") val totalNodes: Int,
    @SerializedName("online_nodes") val onlineNodes: Int,
    @SerializedName("total_assigned") val totalAssigned: Int,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("average_rating") val averageRating: Double,
    @SerializedName("total_reviews") val totalReviews: Int,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("uptime_percent") val uptimePercent: Double,
    @SerializedName("tasks_completed") val tasksCompleted: Int,
    @SerializedName("tasks_failed") val tasksFailed: Int,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("reliability_score") val reliabilityScore: Double
)
