/*
 * Gson-mapped row counting entries per city, keyed with a country code.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class CityStats(
    val city: String,
    @SerializedName("country_code")
    val countryCode: String,
    val count: Long
)
