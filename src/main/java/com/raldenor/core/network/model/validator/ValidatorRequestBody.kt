/*
 * Gson writes this as a JSON object keyed name, symbol, website_url and description; the last two
 * may be null.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

data class ValidatorRequestBody(
    @SerializedName("name") val name: String,
    @SerializedName("symbol") val symbol: String,
    @SerializedName("website_url") val websiteUrl: String?,
    @SerializedName("description") val description: String?,
)
