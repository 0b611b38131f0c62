package com.raldenor.feature.profile.data

import com.raldenor.core.data.room.entity.CachedWalletEntity
import com.raldenor.feature.profile.WalletInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import java.math.BigDecimal

/**
 * Maps a Flow of CachedWalletEntity to WalletInfo.
 */
internal class CachedWalletFlow(
    private val upstream: Flow<CachedWalletEntity?>
) : Flow<WalletInfo?> {
    /**
     * A null entity emits null; each row maps to a fresh WalletInfo.
     */
    override suspend fun collect(collector: FlowCollector<WalletInfo?>) {
        upstream.collect { entity ->
            collector.emit(
                entity?.let {
                    // A null or unparsable balance becomes zero ("1.5" gives 1.5, "abc" gives 0).
                    // isConnected is false for null, empty or blank addresses.
                    WalletInfo(
                        address = it.walletAddress ?: "",
                        balance = it.balance?.toBigDecimalOrNull() ?: BigDecimal.ZERO,
                        pendingRewards = BigDecimal.ZERO,
                        isConnected = it.walletAddress != null && it.walletAddress!!.isNotBlank(),
                        lastSyncedAt = null
                    )
                }
            )
        }
    }
}
