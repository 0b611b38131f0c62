/*
 * Immutable record of one offer: a route from a source asset and chain to a target asset and
 * chain, with its caps, gas overdraft terms, reserve version, expiry and status.
 */
package com.raldenor.core.data.repository

/**
 * Every amount is held as a string, so callers must parse it before doing arithmetic.
 */
data class MicroArbitrageOpportunity(
    val opportunityId: String,
    val pairId: String,
    val quoteId: String,
    val route: List<String>,
    val fromAssetCode: String,
    val fromChain: String,
    val toAssetCode: String,
    val toChain: String,
    val inputAmountBase: String,
    val expectedOutputBase: String,
    val perClickCapBase: String,
    val userCapturePoolBase: String,
    val netCaptureBase: String,
    val pnodeGasAmountBase: String,
    val gasOverdraftAllowed: Boolean,
    val gasOverdraftLimitBase: String,
    val reserveVersion: Long,
    val expiresAt: Long,
    val status: String
)
