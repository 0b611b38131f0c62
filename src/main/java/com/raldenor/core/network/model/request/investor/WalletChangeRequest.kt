/*
 * Gson request body holding one new address under JSON key new_address.
 */
package com.raldenor.core.network.model.request.investor

import com.google.gson.annotations.SerializedName

data class WalletChangeRequest(
    @SerializedName("new_address") val newAddress: String
)
