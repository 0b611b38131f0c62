/*
 * Request body that Gson serializes to a JSON object holding one "note" string.
 */
package com.raldenor.core.network.model.campaign

import com.google.gson.annotations.SerializedName

data class AddCampaignNoteRequest(
    @SerializedName("note")
    val note: String
)
