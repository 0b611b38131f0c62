/*
 * Echo of the proxied request inside ProxyRequestResponse; its country code may be null.
 */
package com.raldenor.core.network.model.bandwidth

import com.google.gson.annotations.SerializedName

data class ProxyRequestEchoResponse(
    val url: String,
    val method: String,
    @SerializedName("country_code") val countryCode: String?
)
