/*
 * Bundles country and city lists, each defaulting to empty when omitted.
 */
package com.raldenor.feature.admin

data class GeographicData(
    val usersByCountry: List<CountryItem> = emptyList(),
    val nodesByCountry: List<CountryItem> = emptyList(),
    val topCities: List<CityItem> = emptyList(),
)
