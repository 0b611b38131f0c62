/*
 * Describes a user segment by type and user count, with a dynamic flag and timestamps;
 * lastCalculatedAt and description may be null.
 */
package com.raldenor.domain.server.model

import java.time.Instant

data class Segment(
    val id: String,
    val name: String,
    val description: String?,
    val segmentType: String,
    val usersCount: Long,
    val isDynamic: Boolean,
    val lastCalculatedAt: Instant?,
    val createdAt: Instant,
    val updatedAt: Instant,
)
