package com.raldenor.feature.admin

/**
 * Campaign summary shown in admin lists.
 */
data class AdminCampaignListItem(
    val id: String,
    val advertiserId: String,
    val title: String,
    val description: String?,
    val adType: String,
    val targetUrl: String?,
    val mediaUrl: String?,
    val budgetCredits: Long,
    val spentCredits: Long,
    val status: String,
    val rejectionReason: String?,
    val createdAt: Long,
)
