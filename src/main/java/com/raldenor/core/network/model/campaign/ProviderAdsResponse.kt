/*
 * Wraps the list of ads for a provider; the list may be null.
 */
package com.raldenor.core.network.model.campaign

import com.google.gson.annotations.SerializedName

data class ProviderAdsResponse(
    @SerializedName("ads") val ads: List<ProviderAdResponse>?,
)
