/*
 * Holds an in-app message's content, optional buttons, targeting, schedule and counters as an
 * immutable value with data-class equality and copy.
 */
package com.raldenor.domain.server.model

import java.time.Instant

/**
 * imageUrl, the button texts and actions, startAt and endAt are nullable, so callers must handle
 * their absence; every other field must be supplied.
 */
data class InAppMessage(
    val id: String,
    val title: String,
    val body: String,
    val messageType: String,
    val imageUrl: String?,
    val primaryButtonText: String?,
    val primaryButtonAction: String?,
    val secondaryButtonText: String?,
    val secondaryButtonAction: String?,
    val targetType: String,
    val displayTrigger: String,
    val isActive: Boolean,
    val startAt: Instant?,
    val endAt: Instant?,
    val maxImpressionsPerUser: Int,
    val priority: Int,
    val isDismissible: Boolean,
    val impressionsCount: Long,
    val clicksCount: Long,
    val dismissCount: Long,
    val createdAt: Instant,
    val updatedAt: Instant
)
