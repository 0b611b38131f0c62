/*
 * Immutable value holder for a campaign's aggregate impressions, clicks, cost, node count and ctr.
 */
package com.raldenor.feature.admin

data class AdminCampaignStatsUi(
    val totalImpressions: Int,
    val totalClicks: Int,
    val totalCost: Long,
    val activeNodes: Int,
    val ctr: Double,
)
