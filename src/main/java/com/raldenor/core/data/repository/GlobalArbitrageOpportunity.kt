package com.raldenor.core.data.repository

/**
 * Read model of a global arbitrage opportunity.
 */
data class GlobalArbitrageOpportunity(
    val epochId: String,
    val opportunityId: String,
    val state: String,
    val route: List<ArbitrageAsset>,
    val sourceAsset: ArbitrageAsset,
    val totalInputPoolAtomic: String,
    val totalNetReferenceAtomic: String,
    val referenceAsset: ArbitrageAsset,
    val legFeeBps: List<Int>,
    val maxInputReserveBps: Int,
    val reserveVersions: Map<String, Long>,
    val policyVersion: String,
    val expiresAt: String,
    val proofDigest: String,
    val minimumExecutableInputAtomic: String = "",
    val maximumExecutableInputAtomic: String = "",
    val canonicalSliceInputAtomic: String = "",
    val graphRoot: String = "",
    val reserveRoot: String = "",
    val feedProofDigest: String = ""
)
