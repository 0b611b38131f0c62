/*
 * Holds one page of campaigns plus total, limit and offset; the list may be null, not just empty.
 */
package com.raldenor.core.network.model.campaign

import com.google.gson.annotations.SerializedName

data class PaginatedCampaignsResponse(
    @SerializedName("campaigns") val campaigns: List<CampaignResponse>?,
    @SerializedName("total") val total: Int,
    @SerializedName("limit") val limit: Int,
    @SerializedName("offset") val offset: Int,
)
