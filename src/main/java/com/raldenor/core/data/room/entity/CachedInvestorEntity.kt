/*
 * Room row caching income totals for today, 7 days and 30 days, keyed by an id that defaults to 1.
 */
package com.raldenor.core.data.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Amounts are nullable strings, so null means no value is cached and no numeric parsing happens
 * here.
 */
@Entity(tableName = "cached_investor")
data class CachedInvestorEntity(
    @PrimaryKey
    val id: Int = 1,
    val totalGrossIncomeUsd: String? = null,
    val totalNetIncomeUsd: String? = null,
    val incomeTodayUsd: String? = null,
    val income7dUsd: String? = null,
    val income30dUsd: String? = null,
    val updatedAt: Long = System.currentTimeMillis()
)
