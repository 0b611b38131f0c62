/*
 * Describes a promotional event seen by admins, with a multiplier and a start-to-end time window.
 */
package com.raldenor.domain.server.model

/**
 * The start, end and creation times stay raw strings that are not parsed or checked here.
 */
data class AdminPromoEvent(
    val id: String,
    val name: String,
    val description: String,
    val multiplier: Double,
    val startsAt: String,
    val endsAt: String,
    val isActive: Boolean,
    val isLive: Boolean,
    val createdAt: String,
)
