package com.raldenor.core.data.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room Entity — Cached referral data
 */
@Entity(tableName = "cached_referral")
data class CachedReferralEntity(
    @PrimaryKey
    val id: Int = 1,
    val referralCode: String? = null,
    val totalReferrals: Int = 0,
    val activeReferrals: Int = 0,
    val totalEarnings: String? = null,
    val currentRank: String? = null,
    val updatedAt: Long = System.currentTimeMillis()
)
