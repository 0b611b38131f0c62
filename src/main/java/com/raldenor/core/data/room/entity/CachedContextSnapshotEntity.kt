package com.raldenor.core.data.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Cached payload for one context type, with its freshness and staleness state.
 */
@Entity(tableName = "cached_context_snapshots")
data class CachedContextSnapshotEntity(
    @PrimaryKey val contextType: String,
    val payloadJson: String,
    val watermarkEventId: Long,
    val freshUntilMs: Long,
    val isStale: Boolean,
    val warningCode: String?,
    val updatedAtMs: Long,
)
