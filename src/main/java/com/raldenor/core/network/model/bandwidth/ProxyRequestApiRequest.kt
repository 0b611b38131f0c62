/*
 * Proxy call request body: url is required; method and country code default to null.
 */
package com.raldenor.core.network.model.bandwidth

import com.google.gson.annotations.SerializedName

data class ProxyRequestApiRequest(
    val url: String,
    val method: String? = null,
    @SerializedName("country_code") val countryCode: String? = null
)
