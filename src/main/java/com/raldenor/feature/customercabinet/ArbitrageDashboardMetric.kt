/*
 * Label and value for one dashboard metric, optionally drawn with an accent.
 */
package com.raldenor.feature.customercabinet

internal data class ArbitrageDashboardMetric(
    val label: String,
    val value: String,
    val accent: Boolean = false,
)
