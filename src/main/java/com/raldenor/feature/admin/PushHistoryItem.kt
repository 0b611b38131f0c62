/*
 * Holds one push notification's text, target, status and delivery counters; sentAt is nullable,
 * createdAt is not.
 */
package com.raldenor.feature.admin

data class PushHistoryItem(
    val id: String,
    val title: String,
    val body: String,
    val targetType: String,
    val targetCount: Long,
    val sentCount: Long,
    val deliveredCount: Long,
    val openedCount: Long,
    val status: String,
    val sentAt: Long?,
    val createdAt: Long,
)
