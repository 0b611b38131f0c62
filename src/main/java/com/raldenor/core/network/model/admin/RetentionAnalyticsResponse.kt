/*
 * Retention analytics for one period, holding per-cohort rows plus overall day-1, day-7 and day-30
 * retention read from snake_case JSON keys.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class RetentionAnalyticsResponse(
    val period: String,
    @SerializedName("cohort_data")
    val cohortData: List<CohortRetention>,
    @SerializedName("overall_d1_retention")
    val overallD1Retention: Double,
    @SerializedName("overall_d7_retention")
    val overallD7Retention: Double,
    @SerializedName("overall_d30_retention")
    val overallD30Retention: Double
)
