/*
 * Immutable message record: text, type and target strings, active flag, interaction counters,
 * priority and creation value.
 */
package com.raldenor.feature.admin

data class ManagedMessage(
    val id: String,
    val title: String,
    val body: String,
    val messageType: String,
    val targetType: String,
    val isActive: Boolean,
    val impressions: Long,
    val clicks: Long,
    val dismisses: Long,
    val priority: Int,
    val createdAt: Long,
)
