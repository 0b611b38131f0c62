/*
 * An immutable record of one XP change for a user, with its source and an optional source id and
 * description.
 */
package com.raldenor.feature.profile

import java.time.LocalDateTime
import java.util.UUID

data class XPTransaction(
    val id: UUID,
    val userId: UUID,
    val amount: Int,
    val source: String,
    val sourceId: String?,
    val description: String?,
    val createdAt: LocalDateTime
)
