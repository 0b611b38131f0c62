package com.raldenor.core.data.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room Entity — Cached wallet data
 */
@Entity(tableName = "cached_wallet")
data class CachedWalletEntity(
    @PrimaryKey
    val id: Int = 1, // Single wallet row
    val walletAddress: String? = null,
    val networkName: String? = null,
    val balance: String? = null,
    val updatedAt: Long = System.currentTimeMillis()
)
