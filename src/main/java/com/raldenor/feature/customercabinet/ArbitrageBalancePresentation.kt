/*
 * Pairs an operation id with an atomic amount, optional delta, and its asset.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.data.repository.ArbitrageAsset

internal data class ArbitrageBalancePresentation(
    val operationId: String,
    val atomic: String,
    val deltaAtomic: String?,
    val asset: ArbitrageAsset,
)
