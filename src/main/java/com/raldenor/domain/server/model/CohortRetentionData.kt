/*
 * Retention row for one cohort: its size plus three Double percentages.
 */
package com.raldenor.domain.server.model

data class CohortRetentionData(
    val cohortDate: String,
    val cohortSize: Long,
    val d1Percent: Double,
    val d7Percent: Double,
    val d30Percent: Double
)
