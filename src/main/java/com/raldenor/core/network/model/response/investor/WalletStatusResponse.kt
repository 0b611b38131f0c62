/*
 * Wallet status, giving the current address, whether a change is pending, and the nested change
 * record, if any.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

data class WalletStatusResponse(
    @SerializedName("current_address") val currentAddress: String? = null,
    @SerializedName("pending") val pending: Boolean = false,
    @SerializedName("change") val change: WalletChangeDto? = null,
)
