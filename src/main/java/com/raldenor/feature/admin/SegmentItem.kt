/*
 * A user segment with an optional description, user count and dynamic flag.
 */
package com.raldenor.feature.admin

data class SegmentItem(
    val id: String,
    val name: String,
    val description: String?,
    val segmentType: String,
    val usersCount: Long,
    val isDynamic: Boolean,
    val createdAt: Long,
)
