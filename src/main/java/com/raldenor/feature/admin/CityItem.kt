/*
 * Pairs a city and country code with a Long count.
 */
package com.raldenor.feature.admin

data class CityItem(
    val city: String,
    val countryCode: String,
    val count: Long
)
