/*
 * Holds a Long count and a Double percent for one country code and name.
 */
package com.raldenor.domain.server.model

data class CountryStat(
    val countryCode: String,
    val countryName: String,
    val count: Long,
    val percent: Double
)
