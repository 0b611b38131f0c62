/*
 * Holds a period's overall day-1, day-7 and day-30 retention, plus a per-cohort breakdown.
 */
package com.raldenor.domain.server.model

data class RetentionAnalytics(
    val period: String,
    val overallD1Retention: Double,
    val overallD7Retention: Double,
    val overallD30Retention: Double,
    val cohortData: List<CohortRetentionData>,
)
