/*
 * Holds a Long count for one city paired with its country code.
 */
package com.raldenor.domain.server.model

data class CityStat(
    val city: String,
    val countryCode: String,
    val count: Long
)
