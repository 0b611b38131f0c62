/*
 * Holds one advertising campaign as an immutable value, with credit amounts as Long and its
 * created and updated times kept as plain strings.
 */
package com.raldenor.domain.server.model

data class AdminCampaignItem(
    val id: String,
    val advertiserId: String,
    val title: String,
    val description: String?,
    val adType: String,
    val targetUrl: String?,
    val mediaUrl: String?,
    val budgetCredits: Long,
    val spentCredits: Long,
    val cpmCredits: Long,
    val status: String,
    val rejectionReason: String?,
    val createdAt: String,
    val updatedAt: String,
)
