/*
 * One asset's before and after values, with their difference, as strings.
 */
package com.raldenor.core.data.repository

data class ArbitrageClaimBalanceDelta(
    val asset: ArbitrageAsset,
    val beforeAtomic: String,
    val afterAtomic: String,
    val deltaAtomic: String,
)
