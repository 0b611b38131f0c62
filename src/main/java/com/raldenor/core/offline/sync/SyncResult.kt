/*
 * Outcome of a sync run: success and failure counts, no network, or nothing pending.
 */
package com.raldenor.core.offline.sync

/**
 * Sync result summary
 */
sealed class SyncResult {
    data class Completed(val successCount: Int, val failCount: Int) : SyncResult()
    data object NoNetwork : SyncResult()
    data object NothingToSync : SyncResult()
}
