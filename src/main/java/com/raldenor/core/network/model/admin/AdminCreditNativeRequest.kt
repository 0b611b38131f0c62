/*
 * Request body holding a Double amount and a note, which is empty unless the caller supplies one.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminCreditNativeRequest(
    @SerializedName("amount")
    val amount: Double,
    @SerializedName("note")
    val note: String = "",
)
