/*
 * Holds a wallet address and binding id from JSON; both go through the string-only adapter and
 * stay null when absent.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class MemGuardVerifiedWalletResponse(
    @field:JsonAdapter(MemGuardWireStringAdapter::class)
    @SerializedName("address") val address: String? = null,
    @field:JsonAdapter(MemGuardWireStringAdapter::class)
    @SerializedName("binding_id") val bindingId: String? = null,
)
