/*
 * Pairs a segment's user count with a sample list of AdminUser records.
 */
package com.raldenor.domain.server.model

data class SegmentPreview(val usersCount: Long, val sampleUsers: List<AdminUser>)
