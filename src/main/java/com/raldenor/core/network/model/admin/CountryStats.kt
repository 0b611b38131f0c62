/*
 * Per-country count and percent, mapped from JSON with code and name fields.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class CountryStats(
    @SerializedName("country_code")
    val countryCode: String,
    @SerializedName("country_name")
    val countryName: String,
    val count: Long,
    val percent: Double
)
