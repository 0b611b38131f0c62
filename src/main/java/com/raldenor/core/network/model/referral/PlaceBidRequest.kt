/*
 * Request body that sends one bid amount as a JSON number.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

data class PlaceBidRequest(
    @SerializedName("amount") val amount: Double
)
