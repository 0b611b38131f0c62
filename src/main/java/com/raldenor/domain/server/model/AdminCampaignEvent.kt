/*
 * Holds one recorded event of a campaign, with an optional actor.
 */
package com.raldenor.domain.server.model

import java.time.Instant

/**
 * details may be null, and its values may be null too.
 */
data class AdminCampaignEvent(
    val id: String,
    val campaignId: String,
    val eventType: String,
    val actorId: String?,
    val details: Map<String, Any?>?,
    val createdAt: Instant
)
