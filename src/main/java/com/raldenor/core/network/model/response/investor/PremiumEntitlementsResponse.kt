/*
 * Wraps the entitlement list with a count that the server sends as its own field rather than one
 * taken from the list size. Both default to empty or zero when absent.
 */
package com.raldenor.core.network.model.response.investor

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PremiumEntitlementsResponse(
    @SerializedName("entitlements")
    val entitlements: List<PremiumEntitlementDto> = emptyList(),
    @SerializedName("count")
    val count: Int = 0
)
