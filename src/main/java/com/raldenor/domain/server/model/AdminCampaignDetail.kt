/*
 * Holds one ad campaign's full data for admin views: its targeting lists, credit amounts as whole
 * Long counts, status and review outcome, and Instant timestamps.
 */
package com.raldenor.domain.server.model

import java.time.Instant

/**
 * Nullable fields like dailyBudgetCredits, reviewedBy or endAt may be absent, while createdAt and
 * updatedAt must be given.
 */
data class AdminCampaignDetail(
    val id: String,
    val advertiserId: String,
    val title: String,
    val description: String?,
    val adType: String,
    val targetUrl: String?,
    val mediaUrl: String?,
    val targetCountries: List<String>,
    val targetDeviceTypes: List<String>,
    val budgetCredits: Long,
    val spentCredits: Long,
    val cpmCredits: Long,
    val dailyBudgetCredits: Long?,
    val status: String,
    val rejectionReason: String?,
    val reviewedBy: String?,
    val reviewedAt: Instant?,
    val startAt: Instant?,
    val endAt: Instant?,
    val createdAt: Instant,
    val updatedAt: Instant
)
