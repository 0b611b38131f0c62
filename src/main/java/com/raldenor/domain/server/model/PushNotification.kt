package com.raldenor.domain.server.model

import java.time.Instant

// --- Push notifications ---

data class PushNotification(
    val id: String,
    val title: String,
    val body: String,
    val targetType: String,
    val targetCount: Long,
    val sentCount: Long,
    val deliveredCount: Long,
    val openedCount: Long,
    val status: String,
    val createdBy: String,
    val sentAt: Instant?,
    val createdAt: Instant
)
