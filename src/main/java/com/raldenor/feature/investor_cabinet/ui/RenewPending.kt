/*
 * Immutable value holding a position id, share percent and expiry string, compared field by field.
 */
package com.raldenor.feature.investor_cabinet.ui

internal data class RenewPending(
    val positionId: String,
    val sharePercent: Double,
    val expiresAt: String,
)
