/*
 * Carries three retention figures as doubles; no range is enforced here.
 */
package com.raldenor.feature.admin

data class RetentionData(
    val d1Retention: Double,
    val d7Retention: Double,
    val d30Retention: Double,
)
