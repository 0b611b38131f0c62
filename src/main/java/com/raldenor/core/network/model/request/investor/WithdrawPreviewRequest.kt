/*
 * Gson request body with only a currency and a Double amount, and no address.
 */
package com.raldenor.core.network.model.request.investor

import com.google.gson.annotations.SerializedName

data class WithdrawPreviewRequest(
    @SerializedName("currency") val currency: String,
    @SerializedName("amount") val amount: Double,
)
