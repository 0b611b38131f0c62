/*
 * Keeps one price sample, storing both its time and its value as strings.
 */
package com.raldenor.feature.profile.data

data class PricePointDto(val timestamp: String, val price: String)
