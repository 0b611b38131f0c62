/*
 * Groups geographic analytics decoded by Gson: user, node and task counts per country as
 * CountryStats lists, plus CityStats entries for top cities.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class GeographicAnalyticsResponse(
    @SerializedName("users_by_country") val usersByCountry: List<CountryStats>,
    @SerializedName("nodes_by_country") val nodesByCountry: List<CountryStats>,
    @SerializedName("tasks_by_country") val tasksByCountry: List<CountryStats>,
    @SerializedName("top_cities") val topCities: List<CityStats>
)
