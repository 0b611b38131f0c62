/*
 * Gson maps the reply's nested "note" object into a CampaignReviewNoteResponse.
 */
package com.raldenor.core.network.model.campaign

import com.google.gson.annotations.SerializedName

data class AddCampaignNoteResponse(
    @SerializedName("note")
    val note: CampaignReviewNoteResponse
)
