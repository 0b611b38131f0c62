/*
 * Bundles, in one immutable value, the user-specific figures for an arbitrage opportunity: the
 * source balance and its caps, the deployable input, the estimated net result, the gas checks,
 * eligibility with its blocked reason, and the estimate and expiry times.
 */
package com.raldenor.core.data.repository

/**
 * Amounts are held as Strings rather than numbers, so any arithmetic on them needs parsing first;
 * only state and the two share ratio parts have defaults, and every other field must be passed in.
 */
data class UserArbitrageOpportunityOverlay(
    val state: String = "live",
    val epochId: String,
    val opportunityId: String,
    val sourceAsset: ArbitrageAsset,
    val availableSourceAtomic: String,
    val balanceShareCapAtomic: String,
    val shareRatioNumerator: String = "",
    val shareRatioDenominator: String = "",
    val maxDeployableInputAtomic: String,
    val estimatedNetReferenceAtomic: String,
    val estimatedNetReferenceAsset: ArbitrageAsset,
    val pnodeGasRequired: Boolean,
    val pnodeAsset: ArbitrageAsset,
    val pnodeAvailableAtomic: String,
    val pnodeGasAtomic: String,
    val pnodeGasSufficient: Boolean,
    val eligible: Boolean,
    val blockedReason: String,
    val bindingCap: String,
    val caps: List<String>,
    val policyVersions: List<String>,
    val estimatedAt: String,
    val expiresAt: String,
    val proofDigest: String,
)
