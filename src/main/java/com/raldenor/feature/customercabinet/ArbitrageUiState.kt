package com.raldenor.feature.customercabinet

import com.raldenor.core.data.repository.ArbitrageAsset
import com.raldenor.core.data.repository.ArbitrageClaimResult
import com.raldenor.core.data.repository.ArbitragePairRate
import com.raldenor.core.data.repository.GlobalArbitrageOpportunity
import com.raldenor.core.data.repository.UserArbitrageOpportunityOverlay

/**
 * Every field has a default, so a bare ArbitrageUiState() is the starting state: status "loading",
 * no opportunity, overlay or error, and session counters at zero. Atomic amounts are held as
 * strings, so session gas starts as "0" and the totals lists start empty. Fields are vals, so
 * updates go through copy().
 */
data class ArbitrageUiState(
    val status: String = "loading",
    val opportunity: GlobalArbitrageOpportunity? = null,
    val overlay: UserArbitrageOpportunityOverlay? = null,
    val remainingSeconds: Long = 0,
    val error: String? = null,
    val claimInProgress: Boolean = false,
    val claimMessageKey: String? = null,
    val claimResolutionRequired: Boolean = false,
    /** Opportunity target where a claim last committed. */
    val committedOpportunityTarget: String? = null,
    val lastCommittedClaim: ArbitrageClaimResult? = null,
    /** Committed claims in the current session. */
    val sessionCommittedClaims: Int = 0,
    /** Accumulated PNODE gas spent this session (atomic units). */
    val sessionPNodeGasAtomic: String = "0",
    val sessionPNodeAsset: ArbitrageAsset? = null,
    /** Accumulated actual totals across committed claims. */
    val sessionActualTotals: List<ArbitrageSessionTotal> = emptyList(),
    /** Accumulated estimated totals across committed claims. */
    val sessionEstimatedTotals: List<ArbitrageSessionTotal> = emptyList(),
    val sessionEstimateSnapshotAt: String? = null,
    val pairRates: List<ArbitragePairRate> = emptyList(),
    val pairRatesUpdatedAt: String? = null,
    val pairRatesUnavailable: Boolean = false,
    val pairRatesStale: Boolean = false,
    /** Operation id pending a haptic response. */
    val hapticOperationId: String? = null,
)
