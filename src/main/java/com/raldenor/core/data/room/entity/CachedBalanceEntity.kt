/*
 * Room table for a cached balance and price snapshot; id defaults to 1, so rows built with
 * defaults share one key.
 */
package com.raldenor.core.data.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Every value field is a nullable string, and updatedAt records when the object was built.
 */
@Entity(tableName = "cached_balance")
data class CachedBalanceEntity(
    @PrimaryKey val id: Int = 1,
    val balance: String? = null,
    val pendingEarnings: String? = null,
    val priceUsd: String? = null,
    val priceChange24h: String? = null,
    val updatedAt: Long = System.currentTimeMillis(),
)
