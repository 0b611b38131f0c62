/*
 * Campaign event for display; actorId and details may be null.
 */
package com.raldenor.feature.admin

data class AdminCampaignEventUi(
    val id: String,
    val eventType: String,
    val actorId: String?,
    val createdAt: Long,
    val details: Map<String, Any?>?,
)
