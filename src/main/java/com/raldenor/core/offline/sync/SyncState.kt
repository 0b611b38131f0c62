/*
 * Sync state: idle, or syncing with processed and total counts.
 */
package com.raldenor.core.offline.sync

/**
 * Sync state
 */
sealed class SyncState {
    data object Idle : SyncState()
    data class Syncing(val processed: Int, val total: Int) : SyncState() {
        /**
         * A zero total gives 0f instead of dividing; 3 of 4 gives 0.75.
         */
        val progress: Float = if (total > 0) processed.toFloat() / total else 0f
    }
}
