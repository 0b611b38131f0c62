/*
 * Finance action outcome: a success flag plus a nullable message.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class FinanceActionResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String?
)
