package com.raldenor.feature.customercabinet

import com.raldenor.core.data.repository.ArbitrageAsset

/**
 * One row of the session accumulator: a per-asset delta total in atomic units.
 */
data class ArbitrageSessionTotal(
    val asset: ArbitrageAsset,
    val deltaAtomic: String,
)
