package com.raldenor.feature.customercabinet

import com.raldenor.core.data.repository.GlobalArbitrageOpportunity
import com.raldenor.core.data.repository.UserArbitrageOpportunityOverlay

/**
 * Client-held estimate snapshot for one arbitrage claim.
 */
internal data class PendingArbitrageClaim(
    val opportunity: GlobalArbitrageOpportunity,
    val overlay: UserArbitrageOpportunityOverlay,
    val idempotencyKey: String,
    val estimateSnapshotAt: String,
)
