/*
 * Groups per-country stat lists for users and for nodes with a list of top city stats.
 */
package com.raldenor.domain.server.model

data class GeographicAnalytics(
    val usersByCountry: List<CountryStat>,
    val nodesByCountry: List<CountryStat>,
    val topCities: List<CityStat>
)
