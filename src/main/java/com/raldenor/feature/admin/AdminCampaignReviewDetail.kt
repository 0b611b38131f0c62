package com.raldenor.feature.admin

/**
 * Full campaign detail for moderation review.
 */
data class AdminCampaignReviewDetail(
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
    val reviewedAt: Long?,
    val startAt: Long?,
    val endAt: Long?,
    val createdAt: Long,
    val updatedAt: Long,
)
