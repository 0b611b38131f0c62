/*
 * Immutable value holding a position id, current share percent and expiry string.
 */
package com.raldenor.feature.investor_cabinet.ui

internal data class UpgradePending(
    val positionId: String,
    val currentSharePercent: Double,
    val expiresAt: String,
)
