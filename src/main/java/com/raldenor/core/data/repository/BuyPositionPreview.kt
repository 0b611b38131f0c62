/*
 * Describes a quoted purchase: costs and balances held as strings, with sufficiency flags for
 * payment and gas.
 */
package com.raldenor.core.data.repository

/**
 * canPurchase and blockingReason are stored as given, not derived here from the other flags.
 */
data class BuyPositionPreview(
    val sharePercent: Double,
    val durationYears: Int,
    val paymentCurrency: String,
    val costUsd: String,
    val minInvestmentUsd: String,
    val paymentAmount: String,
    val paymentAvailable: String,
    val paymentSufficient: Boolean,
    val allocationAvailablePercent: String,
    val gasEnabled: Boolean,
    val gasAssetCode: String,
    val gasAmount: String,
    val gasAmountBase: String,
    val gasAvailable: String,
    val gasSufficient: Boolean,
    val canPurchase: Boolean,
    val blockingReason: String
)
