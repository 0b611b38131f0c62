/*
 * Wraps per-source breakdown items; an absent key gives an empty list.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

data class InvestorSourceBreakdownResponse(
    @SerializedName("sources") val sources: List<SourceBreakdownItem> = emptyList()
)
