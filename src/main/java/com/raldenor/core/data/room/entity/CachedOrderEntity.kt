package com.raldenor.core.data.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room Entity — Cached order data
 */
@Entity(tableName = "cached_orders")
data class CachedOrderEntity(
    @PrimaryKey
    val id: String,
    val planName: String,
    val status: String,
    val billingType: String,
    val expiresAt: Long? = null,
    val totalCost: String,
    val updatedAt: Long = System.currentTimeMillis()
)
