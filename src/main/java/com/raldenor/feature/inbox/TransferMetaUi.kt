/*
 * Carries an asset ticker with gross, fee and net amounts as raw Long values.
 */
package com.raldenor.feature.inbox

data class TransferMetaUi(
    val assetTicker: String,
    val grossAmountRaw: Long,
    val feeAmountRaw: Long,
    val netAmountRaw: Long
)
