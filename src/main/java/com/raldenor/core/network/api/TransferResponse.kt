/*
 * Transfer result; all fields but success are nullable, so callers must handle absent amounts.
 */
package com.raldenor.core.network.api

data class TransferResponse(
    val success: Boolean,
    val asset_type: String? = null,
    val gross_amount: Double? = null,
    val fee_rate: Double? = null,
    val fee: Double? = null,
    val net_amount: Double? = null
)
