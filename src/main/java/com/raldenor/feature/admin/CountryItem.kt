/*
 * Immutable value for one country row: code, name, count and percentage.
 */
package com.raldenor.feature.admin

data class CountryItem(
    val countryCode: String,
    val countryName: String,
    val count: Long,
    val percent: Double,
)
