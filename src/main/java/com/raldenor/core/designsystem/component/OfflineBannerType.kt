/*
 * Lists the banner states as a sealed set, so a when over them can be exhaustive.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.runtime.Immutable

@Immutable
sealed class OfflineBannerType {
    data object Disconnected : OfflineBannerType()
    /**
     * Progress, current and total are stored separately; nothing here keeps them consistent.
     */
    data class Syncing(val progress: Float, val current: Int, val total: Int) : OfflineBannerType()
    data class PendingOperations(val count: Int) : OfflineBannerType()
    data class Unstable(val disconnectCount: Int) : OfflineBannerType()
    data class SyncFailed(val failedCount: Int) : OfflineBannerType()
}
