/*
 * Retention figures for one cohort, mapped by Gson from snake_case JSON fields.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * Retained counts and percents for days 1, 7 and 30 arrive together from the server; nothing here
 * recomputes one from the other or from cohortSize.
 */
data class CohortRetention(
    @SerializedName("cohort_date") val cohortDate: String,
    @SerializedName("cohort_size") val cohortSize: Long,
    @SerializedName("d1_retained") val d1Retained: Long,
    @SerializedName("d7_retained") val d7Retained: Long,
    @SerializedName("d30_retained") val d30Retained: Long,
    @SerializedName("d1_percent") val d1Percent: Double,
    @SerializedName("d7_percent") val d7Percent: Double,
    @SerializedName("d30_percent") val d30Percent: Double
)
