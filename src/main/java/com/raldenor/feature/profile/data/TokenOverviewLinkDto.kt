/*
 * Pairs a label with a URL, both non-null strings.
 */
package com.raldenor.feature.profile.data

data class TokenOverviewLinkDto(
    val label: String,
    val url: String,
)
