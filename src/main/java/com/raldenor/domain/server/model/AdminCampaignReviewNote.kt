/*
 * Holds one text note linked to a campaign and a moderator, timestamped with an Instant.
 */
package com.raldenor.domain.server.model

import java.time.Instant

data class AdminCampaignReviewNote(
    val id: String,
    val campaignId: String,
    val moderatorId: String,
    val note: String,
    val createdAt: Instant,
)
