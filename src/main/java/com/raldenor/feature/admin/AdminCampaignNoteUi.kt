package com.raldenor.feature.admin

/**
 * Moderator note for campaign review.
 */
data class AdminCampaignNoteUi(
    val id: String,
    val moderatorId: String,
    val note: String,
    val createdAt: Long,
)
