/*
 * Holds totals for one campaign; ctr is passed in, not derived from the counts.
 */
package com.raldenor.domain.server.model

data class AdminCampaignStats(
    val campaignId: String,
    val totalImpressions: Int,
    val totalClicks: Int,
    val totalCost: Long,
    val activeNodes: Int,
    val ctr: Double,
)
