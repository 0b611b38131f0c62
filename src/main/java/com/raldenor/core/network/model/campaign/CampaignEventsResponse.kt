/*
 * Wraps the JSON "events" array; the list is null when that key is missing.
 */
package com.raldenor.core.network.model.campaign

import com.google.gson.annotations.SerializedName

data class CampaignEventsResponse(
    @SerializedName("events")
    val events: List<CampaignEventResponse>?
)
