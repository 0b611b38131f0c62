/*
 * Room row for one advertiser campaign; money and percentage figures are kept as strings, while
 * counts and view rate stay integers.
 */
package com.raldenor.core.data.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 makes Room assign a new key on insert.
 */
@Entity(tableName = "advertiser_campaigns")
data class AdvertiserCampaignEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String,
    val status: String,
    val format: String,
    val budgetUsd: String,
    val spentUsd: String,
    val impressions: Int,
    val clicks: Int,
    val ctrPercent: String,
    val cpcUsd: String,
    val startDateLabel: String,
    val endDateLabel: String,
    val dailyBudgetUsd: String,
    val creativeType: String,
    val creativeName: String,
    val conversions: Int,
    val viewRatePercent: Int,
    val createdAt: Long = System.currentTimeMillis(),
)
