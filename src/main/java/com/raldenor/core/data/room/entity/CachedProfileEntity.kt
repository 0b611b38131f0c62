package com.raldenor.core.data.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room Entity — Cached profile data
 */
@Entity(tableName = "cached_profile")
data class CachedProfileEntity(
    @PrimaryKey
    val id: Int = 1,
    val username: String? = null,
    val displayName: String? = null,
    val email: String? = null,
    val avatarUrl: String? = null,
    val bio: String? = null,
    val updatedAt: Long = System.currentTimeMillis()
)
