/*
 * Carries one user's full admin-side record: identity and contact fields, ban state, credit
 * totals, referral links, and lists of that user's nodes, recent tasks and recent activity. Gson
 * maps each snake_case JSON key named in SerializedName onto its camelCase property; properties
 * without the annotation use their own name as the key.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * Defaults such as level 1 or riskScore 0 apply only when Kotlin calls the constructor. Gson
 * instantiates classes without a no-arg constructor without running it, so a missing key leaves
 * the field at zero, false or null rather than its default, even for non-null types.
 */
data class AdminUserDetailDto(
    val id: String,
    val email: String?,
    val phone: String?,
    @SerializedName("display_name") val displayName: String?,
    @SerializedName("country_code") val countryCode: String?,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    val level: Int = 1,
    @SerializedName("risk_score") val riskScore: Int = 0,
    @SerializedName("fraud_signals") val fraudSignals: Int = 0,
    val city: String?,
    @SerializedName("is_banned") val isBanned: Boolean,
    @SerializedName("ban_reason") val banReason: String?,
    @SerializedName("ban_expires_at") val banExpiresAt: String?,
    @SerializedName("banned_by") val bannedBy: String?,
    @SerializedName("balance_credits") val balanceCredits: Long,
    @SerializedName("total_earned_credits") val totalEarnedCredits: Long,
    @SerializedName("total_spent_credits") val totalSpentCredits: Long,
    @SerializedName("referral_code") val referralCode: String?,
    @SerializedName("referred_by") val referredBy: String?,
    @SerializedName("referrals_count") val referralsCount: Int,
    val nodes: List<AdminNodeSummaryDto>,
    @SerializedName("recent_tasks") val recentTasks: List<AdminTaskSummaryDto>,
    @SerializedName("recent_activity") val recentActivity: List<UserActivityDto>,
    @SerializedName("last_active_at") val lastActiveAt: String?,
    @SerializedName("anonymized_at") val anonymizedAt: String? = null,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String
)
