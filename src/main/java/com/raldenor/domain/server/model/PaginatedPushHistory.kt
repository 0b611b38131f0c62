/*
 * Pairs push notification records with a Long total, without limit or offset.
 */
package com.raldenor.domain.server.model

data class PaginatedPushHistory(
    val notifications: List<PushNotification>,
    val total: Long
)
