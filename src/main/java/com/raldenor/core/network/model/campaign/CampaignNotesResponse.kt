/*
 * Holds one page of notes with the total count plus the limit and offset paging values.
 */
package com.raldenor.core.network.model.campaign

import com.google.gson.annotations.SerializedName

data class CampaignNotesResponse(
    @SerializedName("notes")
    val notes: List<CampaignReviewNoteResponse>?,
    @SerializedName("total")
    val total: Int,
    @SerializedName("limit")
    val limit: Int,
    @SerializedName("offset")
    val offset: Int
)
