/*
 * Carries how many slots are available for one plan.
 */
package com.raldenor.domain.marketplace.repository

data class MarketplaceAvailability(
    val planId: String,
    val planName: String,
    val availableCount: Int
)
