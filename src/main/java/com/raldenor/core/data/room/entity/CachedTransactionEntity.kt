package com.raldenor.core.data.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room Entity — Cached transaction data
 */
@Entity(tableName = "cached_transactions")
data class CachedTransactionEntity(
    @PrimaryKey
    val id: String,
    val type: String,
    val amount: String,
    val status: String,
    val description: String? = null,
    val createdAt: Long,
    val updatedAt: Long = System.currentTimeMillis()
)
